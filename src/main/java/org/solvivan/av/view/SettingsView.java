package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.Logger;
import org.solvivan.antivirus.PasswordDialog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AvUtils;

/**
 * Settings hub. Each menu row's position is tied to a target in the click listener below, so list
 * order and the pos checks must change together.
 */
public class SettingsView extends Activity {
	private ScanDatabase prefs;
	Context context;
	ListView settingsList;
	List menuItems;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
	
		context = this;
		// prefs must exist before buildMenu(), which reads whitelist, detection and ignored-path
		// counts from it.
		prefs = new ScanDatabase(context);
		buildMenu();
	}//onCreate
	
	/**
     * OnKeyDown
     * Executed on keyDown
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
    	/* 1. check for keyDown Event
    	 * 2. check for repeat count */
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
	        // Back with repeat count 0 finishes the activity first; if the super call then throws
	        // IllegalStateException, the key is still reported as handled.
	        try {
	        	finish();	         
				return super.onKeyDown(keyCode, event);
	        } catch (IllegalStateException e1) {
	         e1.printStackTrace();
	        }
	        return true;
    	}
    	
    	// Other keys, and repeated Back presses, go to the default handling.
    	return super.onKeyDown(keyCode, event);
    }//onKeyDown
	
	/**
	 * onResume
	 * Asks for the password if one is defined
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The menu is built before the password check so counts from child screens are refreshed.
		// With a password set, RestartCheckHandler rebuilds it on a match, asks again or finishes.
		buildMenu();
		
		SharedPreferences settings = getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE);
		String password = settings.getString("Password", "");
		// Only a non-empty stored password triggers the prompt. An empty string means no password.
		if(password != null && password.length() != 0)
			showPasswordDialog(password);
		else
			buildMenu();
		
	}//onResume

	/**
	 * buildMenu()
	 * Build Main Menu;
	 */
	final void buildMenu() {
		// A fresh list on every call, so repeated onResume calls never stack duplicate rows.
		menuItems = new ArrayList();
		
		//0- Quarantine
		int count = AvUtils.countQuarantineFiles(context);
		AppListItem item = new AppListItem();
		item.title = getString(R.string.quarantine_manager);			
		item.iconRes = R.drawable.service_quarantine;
		// The subtitle shows the quarantine count as text.
		item.subtitle = String.valueOf(count);
		item.type = AppListItem.TYPE_TEXT_CONTENT;
		menuItems.add(item);
		
		//1- ignor List
		item = new AppListItem();
		count = prefs.getWhitelistEntries().size();
		item.title = getString(R.string.ignore_list);			
		item.iconRes = R.drawable.service_ignor_liste;		
		item.subtitle = String.valueOf(count);
		item.type = AppListItem.TYPE_TEXT_CONTENT;
		menuItems.add(item);
			
		//2- Scan Details
		item = new AppListItem();
		count = prefs.getDetections().size();
		item.title = getString(R.string.scan_details);	
		item.iconRes = R.drawable.service_scandetails;		
		item.subtitle = String.valueOf(count);
		item.type = AppListItem.TYPE_TEXT_CONTENT;
		menuItems.add(item);
		
		//3- Services
		item = new AppListItem();
		item.title = getString(R.string.services);	
		item.iconRes = R.drawable.service_services;		
		item.checkable = false;
		menuItems.add(item);
		
		//4- Statistics
		ErrorLog.logEvent();
		item = new AppListItem();
		item.title = getString(R.string.statistic);	
		item.iconRes = R.drawable.sevices_statistics;		
		item.checkable = false;
		menuItems.add(item);
		
		//5- Scan Settings
		item = new AppListItem();
		item.title = getString(R.string.scan_settings);	
		item.iconRes = R.drawable.service_radar;		
		item.checkable = false;
		menuItems.add(item);
		
		//6- Update Settings
		item = new AppListItem();
		item.title = getString(R.string.auto_update);	
		item.iconRes = R.drawable.update_timer;		
		item.checkable = false;
		menuItems.add(item);
		
		//7- Autorun blocker
		item = new AppListItem();
		// This row shows the count as its subtitle, like rows 0 to 2.
		count = prefs.loadIgnoredPaths().size();
		item.title = getString(R.string.autorun_blocker);	
		item.iconRes = R.drawable.service_autorunblocker;		
		item.subtitle = String.valueOf(count);
		item.type = AppListItem.TYPE_TEXT_CONTENT;
		menuItems.add(item);
		
		//8- report
		item = new AppListItem();
		item.title = getString(R.string.report_suspicious);	
		item.iconRes = R.drawable.malicious;		
		item.checkable = false;
		menuItems.add(item);
		
		//9- password
		item = new AppListItem();
		item.title = getString(R.string.password);
		item.iconRes = R.drawable.service_password;		
		item.checkable = false;		
		menuItems.add(item);
		
		ErrorLog.logEvent();
		ErrorLog.logError();
		ItemAdapter aAdpt = new ItemAdapter(this, menuItems);
		settingsList = (ListView) findViewById(R.id.listViewSettings);	
		// The listener is reattached on every rebuild. pos 0 to 9 map to the rows in the order
		// they were added above.
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//Click Event
			public void onItemClick(AdapterView<?> parent, View selected, int pos, long id) {
				if(pos == 0){//Quarantine
					Intent myIntent = new Intent( context, QManagerView.class);
					startActivity(myIntent);	
				}else if(pos == 1){//ignor List
					Intent myIntent = new Intent( context, IgnoreListView.class);
					startActivity(myIntent);
				}else if(pos == 2){//Scan Details
					Intent myIntent = new Intent( context, ScanDetailsView.class);
					startActivity(myIntent);
				}else if(pos == 3){//Services
					Intent myIntent = new Intent( context, ServiceView.class);
					startActivity(myIntent);
				}else if(pos == 4){//Statistic
					Intent myIntent = new Intent( context, StatisticView.class);
					startActivity(myIntent);
				}else if(pos == 5){//Scan Settings
					Intent myIntent = new Intent( context, ScanSettingsView.class);
					startActivity(myIntent);
				}else if(pos == 6){//Update Settings
					Intent myIntent = new Intent( context, UpdateServiceView.class);
					startActivity(myIntent);
				}else if(pos == 7){//Autorun blocker
					Intent myIntent = new Intent( context, AutorunBlockerView.class);
					startActivity(myIntent);
				}else if(pos == 8){//Sent report
					ErrorLog.logEvent();
					Intent myIntent = new Intent( context, ReportSuspiciousView.class);
					startActivity(myIntent);
				}else if(pos == 9){//password
					// Row 9 opens the set-password dialog in place instead of starting an
					// activity.
					showResetPasswordDialog();
				}
			}
		});	
		// The adapter is set after the listener, replacing any adapter from an earlier build.
		settingsList.setAdapter(aAdpt);		
	}//buildMenu
	
	/**
	 * savePassword()
	 * Stores the password and tells the user the result
	 * 
	 * @param password The new Password, empty to remove it
	 */
	private void savePassword(String password) {
		SharedPreferences.Editor editor = getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE).edit();
		editor.putString("Password", password);
		String message;
		// commit() is synchronous and returns whether the write reached storage, so the toast
		// reflects the real result.
		if (editor.commit()) {
			// An empty password counts as removal, matching the empty check in onResume.
			message = password.length() > 0 ? getString(R.string.passdefined) : getString(R.string.passremoved);
		} else {
			message = getString(R.string.passerror);
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}//savePassword
	
	/**
	 * showResetPasswordDialog()
	 * Lets the user define a new Password
	 */
	private void showResetPasswordDialog() {
		// true asks PasswordDialog for a new password; false, below, asks for the current one.
		new PasswordDialog(this, true, new SettingsMessageHandler(this)).show();
	}//showResetPasswordDialog
	
	/**
	 * showPasswordDialog()
	 * 
	 * @param password The desired Password
	 * @return void
	 */
	final void showPasswordDialog(String password){
		// RestartCheckHandler compares the entered value: a match builds the menu, a mismatch asks
		// again, no input closes the screen.
		new PasswordDialog(this, false, new RestartCheckHandler(this, password)).show();
	}//showPasswordDialog
	
	/**
	 * Stores the password entered in the set-password dialog (SettingsMessageHandler).
	 */
	static void requestPassword(SettingsView settingsView, String password) {
		settingsView.savePassword(password);
	}

	/**
	 * Opens the about screen (SettingsItemClickListener).
	 */
	static void showAbout(SettingsView settingsView) {
		settingsView.startActivity(new Intent(settingsView.context, AboutView.class));
	}

	/**
	 * sendBugReport()
	 * Generates a BugReport E-mail
	 * @return void
	 */
	public final void sendBugReport() {	
		ErrorLog.logEvent();
		
		// Falls back to the bare app name if the package has no version info.
		String versionInfo = getString(R.string.app_name);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionInfo += " " + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			//The app has no version name
			ErrorLog.logError();
		}								
		
		// A null path means the external report folder is unavailable; no e-mail is built then.
		String wgPath = AvUtils.getExternalSubdir(context, "report");		
		if(wgPath != null ){
			File reportDir = new File(wgPath);
			File traceFile = new File("/data/anr/traces.txt");
			// Clears earlier report files before a new report is assembled.
			AvUtils.deleteFilesIn(reportDir);
						
			//Create E-mail
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/html");						
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"report@vendor.example"});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug report  VDF:" + prefs.getAppInfoText("vdf_version") );
			
			//Create E-mail Text
			String body = "AppVersion: " + versionInfo + "\n";
			if (Logger.getDebugLogPath() != null) // no Logger built yet: no debug log
				body += AvUtils.readFileText(new File( Logger.getDebugLogPath()));
			
			// The trace file is attached only when it exists, and the mail is sent either way.
			if(traceFile.exists()){
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + traceFile.getAbsolutePath() ));
			}else{
				Log.e("BugReport: ", "/data/anr/traces.txt not found");
			}
			
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(sendIntent, "Send Email"));
		}else{
			Log.e("getWGPath: ", "fail");
		}		
	}//sendBugReport
}//End SettingsView

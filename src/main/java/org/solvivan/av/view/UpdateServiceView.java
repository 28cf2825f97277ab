/*
 * Screen with two checkable rows, automatic updates and WLAN only, loaded from ScanDatabase flags.
 * Leaving with the back key, or saving instance state, copies the rows' checked states back into
 * the database. It then either schedules a daily repeating alarm that starts UpdateService with
 * both flags as extras, or cancels that alarm when automatic updates are off.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.UpdateService;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;

public class UpdateServiceView extends Activity  {
	private ScanDatabase database;
	private List serviceItems;
	private Context context;
	private static final String TAG = UpdateServiceView.class.getSimpleName();
	private SharedPreferences settings = null;
	
	/**
	 * UpdateServiceView
	 * Called on create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_view);		
		context = this;
		settings = getSharedPreferences("settings", MODE_PRIVATE);
		settings.getBoolean("updates", true);
			
		database = new ScanDatabase(context);		
		// Both flags come from ScanDatabase, not from the settings preferences read just above.
		boolean wlanFlag = database.isAppInfoEnabled("wlan_only");
		boolean updateFlag = database.isAppInfoEnabled("auto_update");		
		
		//Update list
		serviceItems = new ArrayList();
		// Row 0 holds the auto_update flag and row 1 holds wlan_only; saveAndScheduleUpdates reads
		// them back by these indexes.
		AppListItem item = new AppListItem();
		item.title = getString(R.string.auto_update);		
		item.iconRes = R.drawable.update_timer;
		item.checkable = true;
		item.checked = updateFlag;
		serviceItems.add(item);
				
		item = new AppListItem();
		item.title = getString(R.string.with_wlan_only);
		item.iconRes = R.drawable.update_wlan;
		item.checkable = true;
		item.checked = wlanFlag;
		serviceItems.add(item);
		
		ItemAdapter aAdpt = new ItemAdapter(this, serviceItems);
		ListView servicesList = (ListView) findViewById(R.id.listViewServices);
		servicesList.setAdapter(aAdpt);

	}//onCreate
	
	/**
	 * onKeyDown
	 * Called on keyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, saves; the key is still passed to the
		// superclass so the usual back handling follows.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			saveAndScheduleUpdates();
		}//Back
		return super.onKeyDown(keyCode, event);
	}//onKeyDown
	
	/**
	 * onSaveInstanceStates
	 * Save update settings
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// This also stores the flags and updates the alarm when the screen is left without the
		// back key.
		saveAndScheduleUpdates();
		
	}//onSaveInstanceStates
	
	
	/**
	 * Saving both flags happens before the alarm is touched, so the stored flags reflect the
	 * checkboxes even if scheduling fails.
	 */
	private void saveAndScheduleUpdates() {
		
		boolean updateFlag = false;
		boolean wlanFlag = false;
		
		// Rows are matched by position, and if a row is missing its flag stays false.
		for(int a = 0; a < serviceItems.size();a++){
			if(a == 0){
				AppListItem item = (AppListItem) serviceItems.get(a);
				updateFlag = item.checked;
			}else if(a == 1){
				AppListItem item = (AppListItem) serviceItems.get(a);
				wlanFlag = item.checked;
			}
		}//for
		
		database.updateAppInfoFlag("auto_update", updateFlag);			
		database.updateAppInfoFlag("wlan_only", wlanFlag);
		
		
		// A SecurityException from scheduling or cancelling is ignored; by then the flags are
		// already stored.
		try{
		if(updateFlag == true){
	        Intent updateService = new Intent(context, UpdateService.class);
	        updateService.putExtra("updates", updateFlag);
	        updateService.putExtra("wlan_only", wlanFlag);
	        // Request code 0 with an equal Intent resolves to the same PendingIntent, so the
	        // cancel branch removes this alarm; its extras are replaced with the current flags.
	        PendingIntent scheduledIntent = PendingIntent.getService(context, 0, updateService, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        // RTC_WAKEUP with a trigger of 10000 is an absolute time in milliseconds long past, so
	        // the alarm fires at once and then about every INTERVAL_DAY.
	        am.setRepeating(AlarmManager.RTC_WAKEUP, 10000, AlarmManager.INTERVAL_DAY, scheduledIntent);
		}else{
			Intent updateService = new Intent(context, UpdateService.class);
	        // The Intent has the same component and request code 0, so it matches the scheduled
	        // PendingIntent, whose extras do not affect matching, and cancel removes that alarm.
	        PendingIntent scheduledIntent = PendingIntent.getService(context, 0, updateService, 0);
	        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	        am.cancel(scheduledIntent);
		}
		}catch( java.lang.SecurityException e){}
	}//saveAndScheduleUpdates
	
}//UpdateServiceView

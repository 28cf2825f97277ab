/*
 * Screen that shows the signature and database update status and drives UpdateManager. onCreate
 * reads the stored versions, registers progressCallback and starts UpdateCheckThread. That thread
 * builds three list rows and posts showUpdateList to the handler. A button click sets an update
 * mode and starts the updater. Each progress callback schedules refreshTask, which copies the
 * updater's state into the third row and reposts itself every 200 ms until that row's progress
 * reaches 100.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.Engine;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.ScanResult;
import org.solvivan.antivirus.UpdateManager;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AvUtils;

public class UpdateActivity extends Activity implements View.OnClickListener{
	//Components
	Handler handler = new Handler();
	/**
	 * listView is assigned in showUpdateList, and onClick and refreshTask both reach the rows
	 * through its adapter.
	 */
	ListView listView;
	Button updateButton;
	Context context;
	ScanDatabase prefs;
	UpdateManager updater;	

	
	//Engine Values
	long expireDate = 0;
	ScanResult updateStatus = ScanResult.SUCCSESSFUL;
	//Update States
	private final int stateIdle = 0;
	private final int stateRunning = 1;
	private final int stateDone = 2;
	
	//Update Informations
	String vdfVersion = "", signature = "";
	long lastUpdate = 0;
	static Engine engine = null;
	/**
	 * The rows stay in a fixed order: 0 is the signature, 1 is the connection or start text, and 2
	 * is the database version with progress. onClick and refreshTask look rows up by these
	 * indexes.
	 */
	List updateItems;

	
	/**
	 * onConfigurationChanged()
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig); 
	}//onConfigurationChanged
	
	
	/**
	 * UpdateActivity
	 * Called on create of activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Variables
		context = getApplicationContext(); 

		//Set translation Strings
		setContentView(R.layout.update_view);
		setTitle(R.string.update_vdf);
		
      //Set click listener for the engine update button
    	ImageButton btn1 = (ImageButton) findViewById(R.id.imageButton0);
		// The image button and the update button both use this activity as listener, and onClick
		// tells them apart by view id.
		btn1.setOnClickListener(this);
		
		updater = new UpdateManager(context);		
		// This callback is cleared again in onDestroy.
		updater.setCallback(progressCallback);

		prefs = new ScanDatabase(context);	
		// These values are read once here; vdfVersion is later compared with the stored version to
		// tell whether an update changed it.
		lastUpdate = prefs.getAppInfoLong("last_update");  
		expireDate = prefs.getAppInfoLong("expire_date");
		vdfVersion = prefs.getAppInfoText("vdf_version");	
		signature = AvUtils.getEngine(context);
		
		//Update Button
		updateButton = (Button) this.findViewById(R.id.button1);
		updateButton.setOnClickListener(this);
		ErrorLog.logEvent();
		updateButton.setText(getString(R.string.start_update));
	
		// The indeterminate dialog stays open until UpdateCheckThread has built the rows; that
		// thread dismisses it.
		final ProgressDialog updateDialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.please_wait), true);		
		new UpdateCheckThread(updateDialog).start();
	}//onCreate
	
	/**
	 * onDestroy
	 * Stops the refresh polling and lets the update manager drop this screen
	 */
	@Override
	protected void onDestroy() {
		// Removing pending refreshTask posts and the callback keeps the handler and the updater
		// from running refreshes for this screen after it is destroyed.
		handler.removeCallbacks(refreshTask);
		updater.setCallback(null);
		super.onDestroy();
	}//onDestroy
	

	/**
	 * onClick
	 * Handles click Events
	 */
	public void onClick(View v) {	
		ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
		if(adapter != null){
			// Without a network, row 1's title becomes the no-connection message, the list is
			// redrawn and no update starts.
			if ( AvUtils.isNetworkAvailable(context) == false ) {
				AppListItem connectItem = (AppListItem) adapter.getItem(1);
				connectItem.title = getString(R.string.no_internet_conection);						
								
				//Update
			 	adapter.notifyDataSetChanged();
				return;
			}
			
			// Both buttons reset the progress of row 2, which the refresh loop later fills in.
			AppListItem vdfItem = (AppListItem) adapter.getItem(2);
		
			switch (v.getId()) {
				case R.id.imageButton0:
					/* Update Engine, only on known devices */
					String id = AvUtils.getDeviceId(context);		
					// The engine update runs only when the hashed device id equals one of the two
					// listed values; for any other device only an error is logged.
					String check1 = AvUtils.hashString(id);					
					if(check1.compareTo("1283e31ddfed25ccaf189ac135274001") == 0 ||
					   check1.compareTo("c23aa8609cb1b30af3f48c6eda060588") == 0){
						// Setting progress below 100 keeps refreshTask reposting itself until the
						// updater reports done.
						vdfItem.progress = 0;					
						// Mode 1 here and mode 2 for button1 choose which update startUpdate runs.
						updater.setMode(1);					
						updater.startUpdate();
					}else{
						ErrorLog.logError();
					}

					break;
					
				case R.id.button1:
					/* Update VDF */
					ErrorLog.logEvent();
					vdfItem.progress = 0;
					// The update button stays hidden until refreshTask sees the task finished and
					// shows it again.
					updateButton.setVisibility(View.INVISIBLE);

					updater.setMode(2);
					updater.startUpdate();
					break;
			}//Switch	
			
			adapter.notifyDataSetChanged();
		}//if
	}//onClick

	
	/**
	 * showUpdateList()
	 * Displays the update items
	 */
	void showUpdateList() {
		// This must run on the UI thread; UpdateCheckThread reaches it through handler.post.
		ItemAdapter aAdpt = new ItemAdapter(this, updateItems);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(aAdpt);
	}//showUpdateList

	
	/**
	 * Update refresh Runnable
	 * @hide
	 */
	Runnable refreshTask = new Runnable() {
		   // While the updater is busy, row 2 shows its progress and its stage and message as a
		   // green bar. When it is done, the row becomes text with progress 100 and a success,
		   // unchanged or failure message, and the update button appears again.
		   public void run() {				
			   ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();				
			   if(adapter != null){				
				   //Components
				   AppListItem vdfItem = (AppListItem) adapter.getItem(2);
				   
				   //Update Items				
				   if(updater.getCurrentState() == UpdateManager.STATE_UPDATE_ENGINE){
					   //ENGINE UPDATE
					   if(updater.getTaskStatus() == UpdateManager.STATUS_BUSY){
						   // Example: the updater reports 40, so the bar shows 40 and the loop
						   // posts another refresh because 40 is below 100.
						   vdfItem.progress = updater.getProgress();
						   vdfItem.subtitle = updater.getStage() + "  " +  updater.getMessage();
						   vdfItem.type = AppListItem.TYPE_PROGRESSBAR_GREEN;
					   }else if(updater.getTaskStatus() == UpdateManager.STATUS_DONE){
						   // A no-update result counts as success for the engine, just like a
						   // successful update.
						   if(updater.getResult() == UpdateManager.RESULT_SUCCESSFUL || updater.getResult() == UpdateManager.RESULT_NO_UPDATE){
							   ErrorLog.logEvent();
							   vdfItem.progress = 100;
							   vdfItem.subtitle = getString(R.string.success);
							   vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
							   updateButton.setVisibility(View.VISIBLE);
							   updateStatus = ScanResult.SUCCSESSFUL;
							   
						   }else{
							   updateButton.setVisibility(View.VISIBLE);
							   ErrorLog.logError();
							   
							   String error = updater.getErrorMessage();
							   
							   vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
							   vdfItem.progress = 100;	   
							   vdfItem.subtitle = getString(R.string.update_failed) + ": " + error;
							   updateStatus = ScanResult.UPDATE_ERROR;
						   }						   
					   }						   
				   }else if(updater.getCurrentState() == UpdateManager.STATE_UPDATE_DATABASE){
					   //VDF UPDATE
					   if(updater.getTaskStatus() == UpdateManager.STATUS_BUSY){
						   vdfItem.progress = updater.getProgress();
						   vdfItem.subtitle = updater.getStage() + "  " +  updater.getMessage();
						   vdfItem.type = AppListItem.TYPE_PROGRESSBAR_GREEN;
					   }else if(updater.getTaskStatus() == UpdateManager.STATUS_DONE){
						   // The version stored after the database update is compared with the one
						   // read at start. If both are equal the row says not changed and
						   // updateStatus becomes ENGINE_UPTODATE; otherwise it shows success.
						   String version = prefs.getAppInfoText("vdf_version");
						   
						   if(updater.getResult() == UpdateManager.RESULT_SUCCESSFUL  || updater.getResult() == UpdateManager.RESULT_NO_UPDATE){
							   updateButton.setVisibility(View.VISIBLE);
							   if(vdfVersion.compareTo(version) == 0){
								   vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
								   vdfItem.progress = 100;
								   vdfItem.subtitle = vdfVersion + " " + getString(R.string.not_changed);
								   updateStatus = ScanResult.ENGINE_UPTODATE;
							   }else{
								   vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
								   vdfItem.progress = 100;
								   vdfItem.subtitle = getString(R.string.success);
								   // Keeping the new version means a later update that changes
								   // nothing reports not changed.
								   vdfVersion = version;
								   updateStatus = ScanResult.SUCCSESSFUL;
							   }
							    
						   }else{
							   ErrorLog.logError();
							   String error = updater.getErrorMessage();			   
							   vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
							   vdfItem.progress = 100;	
							   vdfItem.subtitle = getString(R.string.update_failed) + ": " + error;
							   updateStatus = ScanResult.UPDATE_ERROR;
							   updateButton.setVisibility(View.VISIBLE);
						   }								   
					   }							   
				   }else{
					   // In any other updater state the row is left as it is and only an event is
					   // logged.
					   ErrorLog.logEvent();
				   }
				   
				   // Polling stops once row 2 reaches 100, which every done branch sets. Removing
				   // before posting keeps at most one refresh pending.
				   if(vdfItem.progress < 100){
					   //Start refresh Thread again
					   handler.removeCallbacks(refreshTask);
					   handler.postDelayed(refreshTask, 200);											
				   }//if progress < 100
				   
				   //Update
				   adapter.notifyDataSetChanged();
			   }//adapter null
		   }//refreshTask
	};	
	

	/**
	 * progressCallback
	 * Called by the update manager on progress, schedules a refresh of the list
	 */
	private Runnable progressCallback = new Runnable() {
		  // Removing before posting keeps at most one refresh pending, so a burst of progress
		  // reports leads to a single refresh 200 ms after the last one.
		  public void run() {
			  //Start refresh Thread again
			  handler.removeCallbacks(refreshTask);
			  handler.postDelayed(refreshTask, 200);
		  }//run
	}; //progressCallback
	
	
	/**
	 * UpdateCheckThread()
	 * Prepares the update items and displays them
	 */
	final class UpdateCheckThread extends Thread {
		private final ProgressDialog updateDialog;
		  //Constructor
		  UpdateCheckThread( ProgressDialog updateDialog ) {
			  super();
			  this.updateDialog = updateDialog;
		  }//Constructor
		  
		  //Run
		  public void run() {
			  ErrorLog.logEvent();
			  // This runs on a worker thread, so the rows are only built here and handed to the UI
			  // through handler.post.
			  updateItems = new ArrayList();
			  
			  AppListItem engineItem = new AppListItem();
			  engineItem.title = getString(R.string.update_vdf);
			  engineItem.subtitle = signature;
			  engineItem.type = AppListItem.TYPE_TEXT_CONTENT;
			  updateItems.add(engineItem);
			  
			  AppListItem connectItem = new AppListItem();
			  connectItem.title = getString(R.string.start_update);
			  connectItem.type = AppListItem.TYPE_TEXT_CONTENT;
			  updateItems.add(connectItem);
			  
			  AppListItem vdfItem = new AppListItem();
			  vdfItem.title = getString(R.string.last_update);
			  vdfItem.subtitle = vdfVersion;
			  vdfItem.type = AppListItem.TYPE_TEXT_CONTENT;
			  // Row 2 starts at progress 100, so refreshTask does not repost itself until a button
			  // resets the progress.
			  vdfItem.progress = 100;
			  updateItems.add(vdfItem);
			  
			  handler.post(new Runnable() {
				  public void run() {
					  showUpdateList();
				  }//run
			  });//post

			  // The dialog is dismissed as soon as the rows are built; the list appears when the
			  // posted runnable runs.
			  updateDialog.dismiss();		
		  }//Run
	}//UpdateCheckThread
}//UpdateActivity

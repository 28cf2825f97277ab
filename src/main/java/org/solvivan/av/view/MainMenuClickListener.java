package org.solvivan.av.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.solvivan.antivirus.ErrorLog;

/**
 * Maps main menu positions 0 to 7 to screens; the menu order must match these indexes.
 */
public final class MainMenuClickListener implements AdapterView.OnItemClickListener {
	final MainView mainView;

	public MainMenuClickListener(final MainView mainView) {
		this.mainView = mainView;
	}
	
    /**
     * onItemClick
     * Handles the main Menu Button Clicks
     * @param parent      The click parent
     * @param selected    The selected item
     * @param pos         The position
     * @param id          -
     */
	public final void onItemClick(AdapterView parent, View selected, int pos, long id) {
		if(pos == 0){//Scan
			Intent myIntent = new Intent(mainView.context, ScanView.class);			
			mainView.startActivity(myIntent);
		}else if(pos == 1){//Update
			Intent myIntent = new Intent(mainView.context, UpdateActivity.class);			
			mainView.startActivity(myIntent);
		}else if(pos == 2){ //Privacy Controlle
			Intent myIntent = new Intent(mainView.context, PrivacyView.class);			
			mainView.startActivity(myIntent);
		}else if(pos == 3){//FireWall
			Intent myIntent = new Intent(mainView.context, FireWallView.class);			
			mainView.startActivity(myIntent);
		}else if(pos == 4){//Task Manager
			Intent myIntent = new Intent(mainView.context, PorcessView.class);			
			mainView.startActivity(myIntent);
		}else{
			ErrorLog.logEvent(); ErrorLog.logEvent();
			if(pos == 5){//Settings
				Intent myIntent = new Intent(mainView.context, SettingsView.class);			
				mainView.startActivity(myIntent);
			}else if(pos == 6){//About
				Intent myIntent = new Intent(mainView.context, AboutView.class);			
				mainView.startActivity(myIntent);
			}else if(pos == 7){//Close			
				// Position 7 closes the main view instead of starting a screen.
				mainView.finish();
			}
		}//Else If
	}//onItemClick
}//MainMenuClickListener

/*
 * Builds the blocker screen as three tabs: the filter rules, the event log and the log settings.
 * Each tab hosts its own activity through an Intent. After the tabs are added, their indicator
 * views get a shared background.
 */
package org.solvivan.av.view.Blocker;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.solvivan.antivirus.R;

public class BlockerView extends TabActivity {
	

	/**
	 * Works on the indicator views that addTab created, so it must run after all tabs are added.
	 * With three tabs it sets three backgrounds.
	 */
	private static void styleTabs(TabHost tabHost) {
		int count = tabHost.getTabWidget().getChildCount();
	    for (int i = 0; i < count; i++) {
	    	tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_bg);
	    }		
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocker_view);

        TabHost tabHost=getTabHost();

        TabHost.TabSpec blocker = tabHost.newTabSpec("Blocker");
        blocker.setIndicator(getString(R.string.blocker), getResources().getDrawable(R.drawable.blocker36));
        blocker.setContent(new Intent(this, FilterView.class));
        TabHost.TabSpec log = tabHost.newTabSpec("Protokoll");
        log.setIndicator(getString(R.string.protocol), getResources().getDrawable(R.drawable.protocol));
        log.setContent(new Intent(this, BlockerLogView.class));
        TabHost.TabSpec settings = tabHost.newTabSpec("Settings");
        settings.setIndicator(getString(R.string.settings), getResources().getDrawable(R.drawable.blocker_settings));
        settings.setContent(new Intent(this, EventSettingsView.class));

        tabHost.addTab(blocker);
        tabHost.addTab(log);
        tabHost.addTab(settings);
        
        styleTabs(tabHost);
    }
}

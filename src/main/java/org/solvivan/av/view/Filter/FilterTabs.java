/*
 * Hosts three tabs in a TabActivity, each running its own activity through an Intent: the SMS
 * filter list, the blocker log and the event settings. Tabs appear in the order they are added.
 * Their indicator views are restyled only after all three tabs exist.
 */
package org.solvivan.av.view.Filter;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import org.solvivan.antivirus.R;
import org.solvivan.av.view.Blocker.BlockerLogView;
import org.solvivan.av.view.Blocker.EventSettingsView;

public class FilterTabs extends TabActivity {
	
	private static void styleTabs(TabHost tabHost) {
	    // Walks every indicator the tab widget holds; with the three tabs added in onCreate, that
	    // is children 0 to 2, and each gets the tab_bg background.
	    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
	      View v = tabHost.getTabWidget().getChildAt(i);
	      v.setBackgroundResource(R.drawable.tab_bg);  
	    }
	   
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocker_view);
		TabHost tHost = getTabHost();
		TabHost.TabSpec filterSpec = tHost.newTabSpec("Filter");
		filterSpec.setIndicator(getString(R.string.filter), getResources()
						.getDrawable(R.drawable.filter36));
		Intent intentFilter = new Intent(this, SMSFilterView.class);
		filterSpec.setContent(intentFilter);
		TabHost.TabSpec protocollSpec = tHost.newTabSpec("Protokoll");
		protocollSpec.setIndicator(getString(R.string.protocol),
						getResources().getDrawable(R.drawable.protocol));
		Intent intentProtocoll = new Intent(this, BlockerLogView.class);
		protocollSpec.setContent(intentProtocoll);
		TabHost.TabSpec settingsSpec = tHost.newTabSpec("Settings");
		settingsSpec.setIndicator(getString(R.string.settings), getResources()
				.getDrawable(R.drawable.blocker_settings));
		Intent intentSettings = new Intent(this, EventSettingsView.class);
		settingsSpec.setContent(intentSettings);
		tHost.addTab(filterSpec);
		tHost.addTab(protocollSpec);
		tHost.addTab(settingsSpec);
		// Called after the addTab calls; before them the widget has no children and the loop would
		// style nothing.
		styleTabs(tHost);
	}
}

/*
 * Shows the stored block events as a list inside the blocker tabs. Each resume reads the events
 * again from ScanDatabase and builds a new EventLogAdapter, and each pause detaches the adapter.
 * The adapter and the click listener both read the shared events field by row position.
 */
package org.solvivan.av.view.Blocker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class BlockerLogView extends Activity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	
	ScanDatabase logStore;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        logStore = new ScanDatabase(context);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		listView.setAdapter(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list view and its click listener are set up once, on the first resume after onCreate
		// has set the layout.
		if(listView == null){
			listView = (ListView) findViewById(R.id.listViewSettings);
			listView.setOnItemClickListener(new EventLogItemClickListener(this));
		}
		events = logStore.getEvents();	
		
		LayoutInflater f = getLayoutInflater();
		EventLogAdapter adapter = new EventLogAdapter(this, this, events, f);
		listView.setAdapter(adapter);
	}
	
	List events = null; 
	TextView emptyText = null;
	private ListView listView;
	private Context context;
}

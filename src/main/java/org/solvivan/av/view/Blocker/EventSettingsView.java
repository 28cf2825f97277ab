/*
 * Shows the event log settings as a two-row list: a button row that empties the log and a checkbox
 * row for deleting entries after 30 days. Each resume rebuilds both rows from ScanDatabase and
 * passes them, with this activity, to EventSettingsAdapter. onClick and onCheckedChanged write
 * straight to the store, with no separate save step.
 */
package org.solvivan.av.view.Blocker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;

public class EventSettingsView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        store = new ScanDatabase(context);     
    }
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
        case R.id.button1:
        	// clear the log, whether or not old entries are deleted after 30 days
        	store.clearEvents();
        break;
		}
	}
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	// The row's AppListItem is read from the checkbox tag, so a checkbox without a tag is
    	// ignored. The flag is stored under the key del_after_30days, the same key onResume reads.
    	AppListItem info = (AppListItem) buttonView.getTag();
        if (info != null) {
            switch (buttonView.getId()) {
                case (R.id.settings_checkBox):
                    info.checked = isChecked;
                	store.updateAppInfoFlag("del_after_30days", isChecked);
                    break;
            }
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		listView.setAdapter(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listView == null){
			listView = (ListView) findViewById(R.id.listViewSettings);
		}
		

		// The list is rebuilt on every resume, so the checkbox shows the stored flag even if it
		// changed elsewhere.
		List items = new ArrayList();
		
		AppListItem clearButton = new AppListItem(); 
		clearButton.title = getString(R.string.empty_list);
	    clearButton.checkable = false;
	    // type picks the row layout in EventSettingsAdapter: 5 for the button row and 0 for
	    // the checkbox row.
	    clearButton.type = 5;
	    items.add(clearButton);
		
		AppListItem autoDeleteItem = new AppListItem(); 
		autoDeleteItem.title = context.getString(R.string.del_entries_after_30);
	    autoDeleteItem.checkable = true;  
	    if(store.isAppInfoEnabled("del_after_30days")){
	    	autoDeleteItem.checked = true;
	    }
	    autoDeleteItem.type = 0;
        items.add(autoDeleteItem);
        
        this.items = items;
        
        LayoutInflater f = getLayoutInflater();
        EventSettingsAdapter adapter = new EventSettingsAdapter(this, this, items, f);
		listView.setAdapter(adapter);
	}
	private ScanDatabase store;
	Context context;
	ListView listView;
	List items;
}

/*
 * Lists the whitelist entries from the database and lets the user remove the marked ones with the
 * apply button. refreshList reloads the entries and rebinds the adapter after each apply, and the
 * activity closes at once when there is nothing to show.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.IgnoreListAdapter;
import org.solvivan.av.adapter.QManagerEntry;

public class IgnoreListView extends Activity implements OnClickListener{

	private static final String TAG = IgnoreListView.class.getSimpleName();
	private ScanDatabase database;
	private List items = null;
	private Context context;


	private void refreshList () {
		items = database.getWhitelistEntries();
		// The marker entry with viewType 1 is appended only when real entries exist, so an empty
		// list stays empty and onCreate can finish.
		if (items.size() > 0){
			// trailing entry marking the ignore-list section
			QManagerEntry entry = new QManagerEntry();
			entry.viewType = 1;
			items.add(entry);
		}
		IgnoreListAdapter adapter = new IgnoreListAdapter(this, items);
		ListView listViewQM = (ListView) findViewById(R.id.listViewQM);
		listViewQM.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButtonApply:
			for (int i = 0; i < items.size(); i++){
				QManagerEntry entry = (QManagerEntry) items.get(i);
				if (entry.status != 0){
					// Only entries with status 1 are deleted, by path under "detected"; other
					// non-zero statuses are left alone.
					if (entry.status == 1){
						database.deleteByPath("detected", entry.path);
					}
				}
			}
			refreshList();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qm_view);
		context = this;
		database = new ScanDatabase(context);
		refreshList();
		if (items == null || items.size() == 0) finish();
	}


}

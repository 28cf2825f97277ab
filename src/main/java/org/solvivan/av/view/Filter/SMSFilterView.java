/*
 * Lists the stored filters as checkable entries and offers add, remove and save actions. Each
 * onResume reloads the list from ScanDatabase into a new SmsFilterAdapter, and onPause detaches
 * it, so entries added in FilterAddView appear on return. Checkbox changes mark entries as
 * selected, and Remove deletes the selected ones by name and then reloads.
 */
package org.solvivan.av.view.Filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class SMSFilterView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    Context context;
	private ListView listView;
	/** This list holds <code>SmsFilterEntry</code> objects. */
	List items = null;
	TextView headerView  = null;
	ScanDatabase filterManager;

	/**
	 * Replaces items with a freshly loaded list, so earlier selection marks are dropped.
	 */
	private void refreshList() {	
		items = this.filterManager.getFilters();
		LayoutInflater inflater = getLayoutInflater();
		final SmsFilterAdapter adapter = new SmsFilterAdapter(
				this, this, items, inflater);
		listView.setAdapter(adapter);


	}
	
	/**
	 * Calls setFilterSmsOnly for every entry's name, selected or not; the toast appears whenever
	 * items exists, even if it is empty.
	 */
	private void saveItems(){
		if(items !=null){
			for(int i = 0; i< items.size();i++){
				filterManager.setFilterSmsOnly(((SmsFilterEntry)items.get(i)).name);
				
			}
			Toast.makeText(getApplicationContext(), context.getText(R.string.saved),Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
		// The adapter tags each box with its entry; an untagged button is ignored.
		SmsFilterEntry item = (SmsFilterEntry) buttonView.getTag();
		if(item !=null){
		switch(buttonView.getId()){
		case R.id.box_select:
			item.selected = isChecked;
			break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbarAdd:
			startActivity(new Intent(context, FilterAddView.class));
			break;
		case R.id.actionbarSave:	
			this.saveItems();
			break;
		case R.id.actionbarRemove:
			if (this.items != null) {
				for (int i = 0; i < this.items.size(); i++) {
					// Removal goes through ScanDatabase only; items itself stays unchanged until
					// refreshList replaces it, so the indices stay valid during the loop.
					if (((SmsFilterEntry) this.items.get(i)).selected) {
						filterManager.removeFilter(((SmsFilterEntry) this.items
								.get(i)).name);
					}
				}
				this.refreshList();
			}
			break;
		}
	}
	
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter);	
		findViewById(R.id.actionbarAdd).setOnClickListener(this);
		findViewById(R.id.actionbarRemove).setOnClickListener(this);	
		findViewById(R.id.actionbarSave).setOnClickListener(this);
		// context is set here because onClick and saveItems use it.
		context=this;
		this.filterManager =  new ScanDatabase(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		listView.setAdapter(null);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list view is looked up once, on the first resume, because onCreate does not fetch
		// it.
		if (this.listView == null) {
			this.listView = (ListView) findViewById(R.id.listview);
		}
		refreshList();
	}
}

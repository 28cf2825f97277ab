/*
 * Edits the list of blocked numbers, each with switches for incoming calls, outgoing calls and
 * SMS. Rules are read from ScanDatabase on every resume into the shared rules field. The row
 * checkboxes change those objects in memory through onCheckedChanged, and only the save button
 * writes the flags back. The remove button deletes the selected numbers at once and reloads the
 * list.
 */
package org.solvivan.av.view.Blocker;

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
import org.solvivan.av.adapter.BlockRule;
import org.solvivan.av.view.AddContactView;

public class FilterView extends Activity implements View.OnClickListener,  CompoundButton.OnCheckedChangeListener {
		/**
		 * Replaces rules with a fresh read from the store and a new adapter, so any checkbox
		 * changes not yet saved are dropped.
		 */
		private void loadRules(){
			this.rules = store.getNumbers();
	        LayoutInflater f = getLayoutInflater();
	        FilterItemAdapter adapter = new FilterItemAdapter(this, this, this.rules, f);
			listView.setAdapter(adapter);	
		}
		
		/**
		 * Writes each rule's three flags as 1 or 0; for example, callIn true, callOut false and
		 * sms true give 1, 0, 1. The confirmation toast shows even when the list is empty, but not
		 * when rules is null.
		 */
		private void saveRules(){
			if(this.rules != null){
		    	for(int i = 0; i < this.rules.size(); i++){
		    		int sms = 0;
		    		int callIn = 0;
		    		int callOut = 0;
		    		if(((BlockRule) this.rules.get(i)).sms) {sms = 1;}
		    		if(((BlockRule) this.rules.get(i)).callIn) {callIn = 1;}
		    		if(((BlockRule) this.rules.get(i)).callOut) {callOut = 1;}
		    		
		    		store.updateNumberStats(((BlockRule) this.rules.get(i)).number, callIn, callOut, sms);
		    	}
		    	Toast.makeText(getApplicationContext(), context.getText(R.string.saved), Toast.LENGTH_SHORT).show();
			}
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	// The checkbox tag holds the BlockRule of its row. A change to an untagged box, or to
	    	// a box with an unknown id, changes nothing.
	    	BlockRule info = (BlockRule) buttonView.getTag();
	        if (info != null) {
	            switch (buttonView.getId()) {
	                case (R.id.box_select):
	                    info.selected = isChecked;
	                    break;
	                case (R.id.box_call_in):
	                	info.callIn = isChecked;
	                    break;
	                case (R.id.box_call_out):
	                    info.callOut = isChecked;
	                    break;
	                case (R.id.box_sms):
	                    info.sms = isChecked;
	                    break;
	            }
	        }		
		}

	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.filter);
	        findViewById(R.id.actionbarAdd).setOnClickListener(this);
	        findViewById(R.id.actionbarRemove).setOnClickListener(this);
	        findViewById(R.id.actionbarSave).setOnClickListener(this);
	        context = this;
	        store = new ScanDatabase(context);
	    }
	    
	    @Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		}	
	    

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.actionbarSave:
				saveRules();
				break;
			case R.id.actionbarRemove:
				// remove selected
				if(this.rules != null){
					// Numbers are deleted from the store while rules stays unchanged, so the loop
					// index stays valid. The reload afterwards also drops unsaved flag changes on
					// the other rows.
					for(int i = 0; i < rules.size(); i ++){
						if(((BlockRule) this.rules.get(i)).selected)
							store.removeNumber(((BlockRule) this.rules.get(i)).number);
					}
					loadRules();
				}
				break;
			case R.id.actionbarAdd:
				// add new contact
				// switch to the addcontact activity
				startActivity(new Intent(context, AddContactView.class));
				break;
			default:
				break;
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
				listView = (ListView) findViewById(R.id.listview);
			}
			this.loadRules();
		}
	    
	    ScanDatabase store;
	    private ListView listView;
	    List rules = null; 
	    TextView emptyText = null;
		private Context context;


}

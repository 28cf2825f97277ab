/*
 * Lets the user pick a number from the phone's call log. On each resume it reads the call log
 * through the content resolver, keeps one entry per number, sorts the entries newest first and
 * shows them through CallLogAdapter. A tapped row is handed back as the activity result by
 * CallLogItemClickListener, which, like the adapter, reads the shared calls field.
 */
package org.solvivan.av.view.Blocker;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.solvivan.antivirus.R;

public class CallLogView extends Activity  implements View.OnClickListener{

    /** Called when the activity is first created. */
    @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.settings);
      }	
	
    @Override
    protected void onResume() {
    	super.onResume();
        if(listView == null){
        	listView = (ListView) findViewById(R.id.listViewSettings);
        	listView.setOnItemClickListener(new CallLogItemClickListener(this));
        }
        calls = loadCallLog(); 

        
        LayoutInflater f = getLayoutInflater();
        CallLogAdapter adapter = new CallLogAdapter(this, this, calls, f);
		listView.setAdapter(adapter);
    }
	
	private List loadCallLog(){
		
		List out = new ArrayList<CallLogEntry>();
		Cursor mCursor = null;
	    try{
	        String[] queryFields = new String[] {
	            "_id",
	            "number",
	            "name",
	            "date",
	            "type"
	        };             
	        // A failed query or a null cursor ends in the catch, and an empty list is returned;
	        // the cursor is closed in the finally block.
	        mCursor = getContentResolver().query(Uri.parse("content://call_log/calls"), queryFields, null, null, "Calls.DATE DESC");
	        
	        int date;
	        int number;
	        int name;
	        int type;
	        
	        while(mCursor.moveToNext()){
	        	CallLogEntry temp = new CallLogEntry();
	            date = mCursor.getColumnIndex("date");
	            number = mCursor.getColumnIndex("number");
	            name  = mCursor.getColumnIndex("name");
	            type = mCursor.getColumnIndex("type");
	            temp.date = mCursor.getLong(date);
	            temp.number = mCursor.getString(number);
	            temp.name = mCursor.getString(name);
	            temp.type = mCursor.getInt(type);
	            // A missing number or "-1" is shown with the repressed string instead.
	            if(temp.number == null || temp.number.compareTo("-1") == 0)
	            	temp.number = getString(R.string.repressed);
	            if(temp.name == null || temp.name.length() == 0)
	            	temp.name = getString(R.string.unknown);

	            // Keep one entry per number
	            int i = Collections.binarySearch(out, temp, new CallLogNumberComparator(this));
	            // binarySearch needs out to be sorted by number. That holds because each new entry
	            // goes in at the insertion point -(i+1); for example, i = -3 inserts at index 2.
	            // When the number is already present, the entry read first is kept and the later
	            // one is skipped.
	            if(i < 0){
	            	out.add(i * -1 -1, temp);
	            }	
	            
	        }
	        // The list is sorted by date only after all rows are in, because binarySearch needs
	        // the number order until then. If reading fails part way, the entries read so far come
	        // back still in number order.
	        Collections.sort(out, new CallLogDateComparator(this));
	        
	    }
	    catch(Exception e)
	    { // Return whatever could be read
	    }
	    finally
	    {
	    	if(mCursor != null)
	    		mCursor.close();
	    }
	    
		return out;
	}
	
	List calls = null;
	private ListView listView;
	
	public void onClick(View v) {
		int id = v.getId();
	}
}

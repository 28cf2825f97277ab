/*
 * Returns the tapped call's number and name to the activity that started the call log picker, then
 * closes the picker.
 */
package org.solvivan.av.view.Blocker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public final class CallLogItemClickListener  implements AdapterView.OnItemClickListener {
    public CallLogItemClickListener(CallLogView context) {
		owner = context;
	}

	@Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
    	Intent intent = new Intent();
    	// position indexes the owner's calls list, which is the list the adapter shows.
    	intent.putExtra("number", ((CallLogEntry)owner.calls.get(position)).number);
    	intent.putExtra("name", ((CallLogEntry)owner.calls.get(position)).name);
        // The caller reads the "number" and "name" extras.
        owner.setResult(Activity.RESULT_OK, intent);
		owner.finish();
    }
	
	private final CallLogView owner;
}

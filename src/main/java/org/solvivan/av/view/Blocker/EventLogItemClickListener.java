/*
 * Opens a dialog with the text of a blocked SMS when its row in the event log is tapped; taps on
 * call events do nothing.
 */
package org.solvivan.av.view.Blocker;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.BlockEvent;

public final class EventLogItemClickListener  implements AdapterView.OnItemClickListener {
    public EventLogItemClickListener(BlockerLogView context) {
		owner = context;
	}

	@Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// Only blocked SMS entries have a message to show
		if(owner.events != null && ((BlockEvent)owner.events.get(position)).type == 3){
			BlockEvent event = (BlockEvent)owner.events.get(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(owner);
			builder.setTitle(R.string.blocked_sms);
			builder.setMessage(event.text);
			builder.setPositiveButton("OK", new DismissDialogListener(owner));
			builder.show();
			
		}
    }
	
	private final BlockerLogView owner;
}

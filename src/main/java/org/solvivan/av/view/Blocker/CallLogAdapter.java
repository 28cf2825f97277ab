/*
 * Turns call log entries into list rows with the name, the number, the date and an icon for the
 * call direction. Row views are reused through a CallLogViewHolder stored as the view tag, so the
 * child views are looked up only when a row is first inflated.
 */
package org.solvivan.av.view.Blocker;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.solvivan.antivirus.R;

final class CallLogAdapter extends ArrayAdapter{

	CallLogAdapter(CallLogView view, Context context, List list, LayoutInflater inflater) {
		super(context, R.layout.contact_item, R.id.itemtext, list);
		owner = view;
		this.inflater = inflater;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		CallLogViewHolder holder;

		// Inflate the views and populate the adapter
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, parent, false);
			
			holder = new CallLogViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.labelName);
			holder.numberText = (TextView) convertView.findViewById(R.id.labelNumber);
			holder.dateText = (TextView) convertView.findViewById(R.id.labelDate);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);

		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}

		
		// Rows are read by position from the owner's calls field, not from the list given to the
		// constructor. Both must be the same list, or the positions will not match the row count
		// the adapter reports.
		CallLogEntry item = (CallLogEntry) owner.calls.get(position);
		holder.nameText.setText(item.name);
		holder.numberText.setText(item.number);
		// A new formatter is built for each row drawn.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The long date in milliseconds is formatted directly; a rejected call or another type
		// shows no icon.
		CharSequence dateString = df.format(item.date);
		holder.dateText.setText(dateString.toString());
		if(item.type == Calls.INCOMING_TYPE)
			holder.icon.setImageResource(R.drawable.callin_a);
		else if(item.type == Calls.OUTGOING_TYPE)
			holder.icon.setImageResource(R.drawable.callout_a);
		else if(item.type == Calls.MISSED_TYPE)
			holder.icon.setImageResource(R.drawable.callmiss);
		else
			holder.icon.setImageDrawable(null);
		return convertView;
	}
	
	final CallLogView owner;
	final LayoutInflater inflater;
}

/*
 * Rows are drawn by position from the events field of BlockerLogView. They reuse their child views
 * through an EventLogViewHolder kept as the view tag.
 */
package org.solvivan.av.view.Blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.BlockEvent;

/**
 * Shows block events with a type icon, the number and a formatted time.
 */
final class EventLogAdapter extends ArrayAdapter{

	EventLogAdapter(BlockerLogView view, Context context, List list, LayoutInflater inflater) {
		super(context, R.layout.event_item, R.id.itemtext, list);
		owner = view;
		this.inflater = inflater;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		EventLogViewHolder holder;

		// Inflate the views and populate the adapter
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_item, parent, false);
			
			holder = new EventLogViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleText = (TextView) convertView.findViewById(R.id.text1);
			holder.timeText = (TextView) convertView.findViewById(R.id.text2);

			convertView.setTag(holder);

		} else {
			holder = (EventLogViewHolder) convertView.getTag();
		}

		
		// Type 1 draws the incoming call icon, 2 the outgoing call icon and 3 the SMS icon. Type 3
		// is the same value that EventLogItemClickListener treats as a blocked SMS.
		BlockEvent item = (BlockEvent) owner.events.get(position);
		if(item.type == 1)
			holder.icon.setBackgroundResource(R.drawable.callin_b);
		else if(item.type == 2)
			holder.icon.setBackgroundResource(R.drawable.callout_b);
		else if(item.type == 3)
			holder.icon.setBackgroundResource(R.drawable.sms);
		holder.titleText.setText(item.number);
		// item.time is taken as milliseconds since the epoch and shown with seconds, the time of
		// day before the day.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy");
		holder.timeText.setText(format.format(new Date(item.time)));
		return convertView;
	}
	
	final BlockerLogView owner;
	final LayoutInflater inflater;
}

package org.solvivan.av.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

/**
 * Ignore-list rows: each entry gets a spinner that writes its status (1 remove); the row with viewType 1
 * is the apply button, whose clicks go to the activity (a View.OnClickListener).
 */
public final class IgnoreListAdapter extends ArrayAdapter implements AdapterView.OnItemSelectedListener
{
	final Activity activity;
	final List items;

	public IgnoreListAdapter(Activity activity, List items)
	{
		super(activity, R.layout.qm_list_adapter, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final QManagerEntry entry = (QManagerEntry)items.get(position);
		final View rowView;
		if (entry.viewType == 1)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.button_apply, null);
			rowView.findViewById(R.id.imageButtonApply).setOnClickListener((View.OnClickListener)activity);
		}
		else
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.qm_list_adapter, null);
			((ImageView)rowView.findViewById(R.id.qm_icon)).setImageResource(entry.type == 1 ? R.drawable.file_icon_apk : R.drawable.file_icon);
			((TextView)rowView.findViewById(R.id.qm_label1)).setText(entry.detection);
			((TextView)rowView.findViewById(R.id.qm_label2)).setText(entry.name);
			Spinner spinner = (Spinner)rowView.findViewById(R.id.qm_spinn);
			ArrayAdapter actions = ArrayAdapter.createFromResource(activity, R.array.ignore_actions, android.R.layout.simple_spinner_item);
			actions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(actions);
			spinner.setTag(entry);
			spinner.setSelection(entry.status);
			spinner.setOnItemSelectedListener(this);
		}
		return rowView;
	}

	public final void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
		((QManagerEntry)parent.getTag()).status = pos;
	}

	public final void onNothingSelected(AdapterView parent)
	{
	}
}

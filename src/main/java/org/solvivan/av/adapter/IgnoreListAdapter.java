package org.solvivan.av.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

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
		// The status doubles as the spinner's starting choice.
		return DetailAdapter.createRow(activity, entry.viewType == 1, entry.type, entry.detection, entry.name,
				R.array.ignore_actions, entry.status, entry, this);
	}

	public final void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
		((QManagerEntry)parent.getTag()).status = pos;
	}

	public final void onNothingSelected(AdapterView parent)
	{
	}
}

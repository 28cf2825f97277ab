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
 * Scan detail rows: each detection gets a spinner that writes its action; the row with rowType 1
 * is the apply button, whose clicks go to the activity (a View.OnClickListener).
 */
public final class DetailAdapter extends ArrayAdapter implements AdapterView.OnItemSelectedListener
{
	final Activity activity;
	final List items;

	public DetailAdapter(Activity activity, List items)
	{
		super(activity, R.layout.qm_list_adapter, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final DetailEntry entry = (DetailEntry)items.get(position);
		return createRow(activity, entry.rowType == 1, entry.type, entry.detection, entry.name,
				R.array.detail_actions, entry.action, entry, this);
	}

	/**
	 * The apply button row, or a row with the type icon, detection, name and a spinner of actions
	 * that starts at choice and reports to listener; the spinner's tag is the entry. Also used by
	 * IgnoreListAdapter.
	 */
	static View createRow(Activity activity, boolean applyRow, int type, String detection, String name,
			int actions, int choice, Object tag, AdapterView.OnItemSelectedListener listener)
	{
		final View rowView;
		if (applyRow)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.button_apply, null);
			// The activity must implement View.OnClickListener, or this cast throws.
			rowView.findViewById(R.id.imageButtonApply).setOnClickListener((View.OnClickListener)activity);
		}
		else
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.qm_list_adapter, null);
			((ImageView)rowView.findViewById(R.id.qm_icon)).setImageResource(type == 1 ? R.drawable.file_icon_apk : R.drawable.file_icon);
			((TextView)rowView.findViewById(R.id.qm_label1)).setText(detection);
			((TextView)rowView.findViewById(R.id.qm_label2)).setText(name);
			Spinner spinner = (Spinner)rowView.findViewById(R.id.qm_spinn);
			ArrayAdapter adapter = ArrayAdapter.createFromResource(activity, actions, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The tag must be set before the listener, which finds the entry through it.
			spinner.setTag(tag);
			// A report of the starting choice only writes the same action back.
			spinner.setSelection(choice);
			spinner.setOnItemSelectedListener(listener);
		}
		return rowView;
	}

	public final void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
		((DetailEntry)parent.getTag()).action = pos;
	}

	public final void onNothingSelected(AdapterView parent)
	{
	}
}

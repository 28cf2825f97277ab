/*
 * Builds quarantine list rows from QManagerEntry objects, inflating a new row on each getView
 * call. File rows carry an action spinner whose choice QuarantineSelectListener stores on the
 * entry, finding it through the spinner's tag and the position written onto the entry here. Apply
 * rows tag their button with the entry and leave clicks to the hosting activity.
 */
package org.solvivan.av.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

/**
 * Each row's layout depends on the entry's viewType: viewType 1 gives an apply button, any other value
 * gives a quarantined file row with an action spinner.
 */
public final class QuarantineAdapter extends ArrayAdapter
{
	final Activity activity;
	final List items;
	/**
	 * Index of the row whose spinner last changed, written by QuarantineSelectListener.
	 */
	int selectedPosition;

	public QuarantineAdapter(Activity activity, List items)
	{
		super(activity, R.layout.qm_list_adapter, items);

		this.activity = activity;
		this.items = items;

	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final View rowView;
		final QuarantineViewHolder holder;

		if (((QManagerEntry)items.get(position)).viewType == 1)
		{
			rowView = activity.getLayoutInflater().inflate(R.layout.button_apply, null);
			holder = new QuarantineViewHolder();
			holder.button = (Button)rowView.findViewById(R.id.imageButtonApply);
			// The activity must implement View.OnClickListener, otherwise this cast throws
			// ClassCastException.
			holder.button.setOnClickListener((View.OnClickListener)activity);
			rowView.setTag(holder);
			holder.button.setTag(items.get(position));
		}
		else  {

			((QManagerEntry)items.get(position)).position = position;

			rowView = activity.getLayoutInflater().inflate(R.layout.qm_list_adapter, null);
			holder = new QuarantineViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.qm_icon);
			holder.label1 = (TextView) rowView.findViewById(R.id.qm_label1);
			holder.label2 = (TextView) rowView.findViewById(R.id.qm_label2);
			holder.spinner = (Spinner) rowView.findViewById(R.id.qm_spinn);
			holder.spinner.setOnItemSelectedListener(new QuarantineSelectListener(this));

			holder.icon.setImageResource(R.drawable.file_icon_quarantine);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					activity,
			        R.array.planets_array_qm,
			        android.R.layout.simple_spinner_item);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.spinner.setAdapter(adapter);
			// The tag is set before setSelection because the listener returns early on a null tag;
			// the stored selection restores the chosen action each time the row is rebuilt.
			holder.spinner.setTag(items.get(position));
			holder.spinner.setSelection(((QManagerEntry)items.get(position)).selection);

			// hasPackage 1 shows the app name under the detection; any other value shows the
			// summary.
			if (((QManagerEntry)items.get(position)).hasPackage == 1)
				holder.label2.setText(((QManagerEntry)items.get(position)).appName);
			else
				holder.label2.setText(((QManagerEntry)items.get(position)).summary);

			holder.label1.setText(((QManagerEntry)items.get(position)).detection);

		}

		return rowView;
	}

}

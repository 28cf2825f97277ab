/*
 * Builds settings-list rows from the AppListItem entries in settingsView.items. An item of type 5
 * becomes a button whose clicks go to the view's context. Any other item becomes a label with a
 * checkbox whose changes go to settingsView, and the checkbox carries its item as tag so that the
 * shared listener can tell which entry changed.
 */
package org.solvivan.av.view.Blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;

final class EventSettingsAdapter extends ArrayAdapter {
	final EventSettingsView settingsView;
	final LayoutInflater inflater;

	EventSettingsAdapter(EventSettingsView v, Context context, List objects,
			LayoutInflater inflater) {
		super(context, R.layout.filter_item, R.id.itemtext, objects);
		this.settingsView = v;
		this.inflater = inflater;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so the row's layout
		// always matches the current item's type, even when types alternate.
		EventSettingsHolder holder = new EventSettingsHolder();
		if (((AppListItem) settingsView.items.get(position)).type != 5) {
			convertView = inflater.inflate(R.layout.text_and_checkbox_item,
					parent, false);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.settings_checkBox);
			holder.label = (TextView) convertView
					.findViewById(R.id.settings_label);
			holder.checkBox
					.setOnCheckedChangeListener(settingsView);

		} else {
			// type 5 is shown as a button
			convertView = inflater.inflate(R.layout.bn_adapter, parent, false);
			holder.button = (Button) convertView.findViewById(R.id.button1);
			holder.button
					.setOnClickListener((android.view.View.OnClickListener) settingsView.context);
		}
		convertView.setTag(holder);
		final AppListItem item = (AppListItem) settingsView.items.get(position);
		if (((AppListItem) settingsView.items.get(position)).type != 5) {
			holder.label.setText(item.title);
			CheckBox box = holder.checkBox;
			// The tag is set before setChecked, so if the checked state changes here, the listener
			// already sees this item.
			box.setTag(item);
			box.setChecked(item.checked);
		} else {
			// A nonzero iconRes replaces the button background; zero keeps the layout's own
			// background.
			if (((AppListItem) settingsView.items.get(position)).iconRes != 0)
				holder.button
						.setBackgroundResource(((AppListItem) settingsView.items
								.get(position)).iconRes);
			holder.button.setText(((AppListItem) settingsView.items.get(position)).title);
		}

		return convertView;
	}
}

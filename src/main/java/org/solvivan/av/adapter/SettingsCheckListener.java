package org.solvivan.av.adapter;

import android.widget.CompoundButton;

/**
 * Keeps the item's checked field in step with its checkbox in general settings rows.
 */
final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ItemAdapter adapter;
	final ItemViewHolder holder;

	SettingsCheckListener(ItemAdapter adapter, ItemViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		((AppListItem)holder.checkBox.getTag()).checked = buttonView.isChecked();

	}
}

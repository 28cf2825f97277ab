/*
 * Copies a checkbox's new state into the AppListItem held as that checkbox's tag, so type 11 rows
 * in ItemAdapter keep their choice when rebuilt.
 */
package org.solvivan.av.adapter;

import android.widget.CompoundButton;

final class PlainCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ItemAdapter adapter;
	final ItemViewHolder holder;

	PlainCheckListener(ItemAdapter adapter, ItemViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		((AppListItem)holder.checkBox.getTag()).checked = buttonView.isChecked();

	}
}

/*
 * Writes a checkbox change into the tagged AppListItem. When the row at position 2 is turned on,
 * it shows an attention dialog and forces both the item and the checkbox back to unchecked.
 */
package org.solvivan.av.adapter;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;

final class ProFeatureCheckListener implements CompoundButton.OnCheckedChangeListener {

	final ItemAdapter adapter;
	final ItemViewHolder holder;
	final int position;

	ProFeatureCheckListener(ItemAdapter adapter, ItemViewHolder holder, int position)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{

		final AppListItem item = (AppListItem)holder.checkBox.getTag();
		item.checked = buttonView.isChecked();

		// the third entry is only available in the pro version, so it is switched back off
		if (position == 2 && item.checked == true) {

			ErrorLog.log();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
			dialogBuilder.setTitle(adapter.activity.getString(R.string.attention));
			dialogBuilder.setMessage(adapter.activity.getString(R.string.pro_version_only));
			dialogBuilder.setPositiveButton(R.string.accept, new DismissDialogListener(this));

			dialogBuilder.show();
			item.checked = false;
			// setChecked(false) calls this listener again with the box off; item.checked is then
			// false, the condition fails, and the dialog appears only once.
			buttonView.setChecked(false);

		}

	}
}

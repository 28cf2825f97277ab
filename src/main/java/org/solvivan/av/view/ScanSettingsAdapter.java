/*
 * Binds ScanSettingsItem entries to rows inflated from settings_adapter, reusing each row's
 * ScanSettingsViewHolder and making ScanSettingsView the listener for every row's check box. The
 * superclass gets list for its row count while getView reads settingItems, so settingItems must
 * have at least as many entries as list.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

final class ScanSettingsAdapter extends ArrayAdapter {

    ScanSettingsAdapter(ScanSettingsView scansettingsview, Context context, List list, LayoutInflater layoutinflater, List list1) {
        super(context, R.layout.settings_adapter, R.id.itemtext, list);
        settingsView = scansettingsview;
        inflater = layoutinflater;
        settingItems = list1;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        ScanSettingsViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.settings_adapter, viewgroup, false);
            holder = new ScanSettingsViewHolder((byte) 0);
            holder.checkBox = (CheckBox) view.findViewById(R.id.settings_checkBox);
            // The listener is attached once, at inflation; recycled rows keep it.
            holder.checkBox.setOnCheckedChangeListener(settingsView);
            holder.label = (TextView) view.findViewById(R.id.settings_label);
            view.setTag(holder);
            holder.icon = (ImageView) view.findViewById(R.id.settings_icon);
        } else {
            holder = (ScanSettingsViewHolder) view.getTag();
        }
        ScanSettingsItem scansettingsitem = (ScanSettingsItem) settingItems.get(i);
        holder.label.setText(scansettingsitem.text);
        holder.icon.setImageResource(scansettingsitem.iconRes);
        CheckBox checkbox = holder.checkBox;
        // The item is tagged before setChecked, so if changing the state fires the listener during
        // binding, the check box already carries this row's item rather than the recycled row's.
        checkbox.setTag(scansettingsitem);
        checkbox.setChecked(scansettingsitem.checked);
        return view;
    }

    final ScanSettingsView settingsView;
    final LayoutInflater inflater;
    final List settingItems;
}

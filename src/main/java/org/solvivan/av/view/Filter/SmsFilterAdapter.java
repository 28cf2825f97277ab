/*
 * Binds each SmsFilterEntry to a row showing its name and a selection checkbox whose changes go to
 * filterView. Rows are recycled through an SmsFilterHolder kept in the view tag.
 */
package org.solvivan.av.view.Filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

final class SmsFilterAdapter extends ArrayAdapter {
    final SMSFilterView filterView;
    final LayoutInflater inflater;

    SmsFilterAdapter(SMSFilterView v, Context context, List objects,
            LayoutInflater inflater) {
        super(context, R.layout.filter_item2, R.id.itemtext, objects);
        this.filterView = v;
        this.inflater = inflater;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SmsFilterHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filter_item2, parent, false);
            holder = new SmsFilterHolder();
            holder.selectBox = (CheckBox)convertView.findViewById(R.id.box_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemtext);
            convertView.setTag(holder);
            // The listener is attached once per inflated row; recycled rows keep it.
            holder.selectBox.setOnCheckedChangeListener(filterView);
        } else {
            holder = (SmsFilterHolder) convertView.getTag();
        }
        // Reads filterView.items, the same list SMSFilterView passes as objects, so position stays
        // in range.
        final SmsFilterEntry item = (SmsFilterEntry) filterView.items.get(position);
        holder.nameView.setText(item.name);
        final CheckBox box = holder.selectBox;
        // Retagging before setChecked makes a state change on a recycled box update the entry now
        // shown.
        box.setTag(item);
        box.setChecked((item.selected));
        return convertView;
    }
}

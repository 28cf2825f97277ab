/*
 * Builds each row of the automatic scan settings list from scan.settingItems, choosing one of
 * three layouts by the item's type: 1 gives a label with a checkbox, 2 a row of seven weekday
 * buttons, 3 a time field. Every checkbox, button and field gets scan as its listener, so scan
 * handles all input while this adapter only draws the current values. The list handed to the
 * constructor goes to ArrayAdapter, which counts rows from it, but getView reads scan.settingItems
 * by position, so both must hold the same items in the same order.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

final class AutoScanAdapter extends ArrayAdapter<SettingItem> {

    private final AutoScan scan;

    private final LayoutInflater inflater;

    AutoScanAdapter(final AutoScan scan, final Context context,
            final List<SettingItem> items, final LayoutInflater inflater) {
        // The layout and text view ids given here are for ArrayAdapter's own row building; getView
        // below inflates its own rows instead.
        super(context, R.layout.filter_item, R.id.itemtext, items);
        this.scan = scan;
        this.inflater = inflater;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View v = convertView;

        // A new holder and, below, a new view are made on every call, so convertView is only
        // returned as is when the type is none of 1, 2 or 3.
        final AutoScanViewHolder holder = new AutoScanViewHolder();

        if (scan.settingItems.get(position).type == 1) {
            v = inflater.inflate(R.layout.text_and_checkbox_item, parent, false);
            holder.checkBox = (CheckBox) v.findViewById(R.id.settings_checkBox);
            holder.checkBox.setFocusable(true);
            holder.label = (TextView) v.findViewById(R.id.settings_label);
            // The listener is set before setChecked below, so if the checked state changes there,
            // scan's listener is called for this box.
            holder.checkBox.setOnCheckedChangeListener(scan);
        } else if (scan.settingItems.get(position).type == 2) {
            v = inflater.inflate(R.layout.auto_scan, parent, false);
            holder.mondayButton = (Button) v.findViewById(R.id.bnMo);
            // All seven day buttons share scan as their click listener, so only their view ids
            // tell them apart.
            holder.mondayButton.setOnClickListener(scan);
            holder.tuesdayButton = (Button) v.findViewById(R.id.bnTu);
            holder.tuesdayButton.setOnClickListener(scan);
            holder.wednesdayButton = (Button) v.findViewById(R.id.bnWe);
            holder.wednesdayButton.setOnClickListener(scan);
            holder.thursdayButton = (Button) v.findViewById(R.id.bnTh);
            holder.thursdayButton.setOnClickListener(scan);
            holder.fridayButton = (Button) v.findViewById(R.id.bnFr);
            holder.fridayButton.setOnClickListener(scan);
            holder.saturdayButton = (Button) v.findViewById(R.id.bnSa);
            holder.saturdayButton.setOnClickListener(scan);
            holder.sundayButton = (Button) v.findViewById(R.id.bnSo);
            holder.sundayButton.setOnClickListener(scan);
        } else if (scan.settingItems.get(position).type == 3) {
            v = inflater.inflate(R.layout.time_adapter, parent, false);
            holder.timeField = (EditText) v.findViewById(R.id.time);
            holder.timeField.setOnClickListener(scan);
        }

        v.setTag(holder);

        final SettingItem item = scan.settingItems.get(position);
        if (scan.settingItems.get(position).type == 1) {
            holder.label.setText(item.label);
            final CheckBox box = holder.checkBox;
            // Every box shares one listener, so the box carries its SettingItem as its tag to link
            // a change back to its item.
            box.setTag(item);

            box.setChecked(item.checked);
        } else if (scan.settingItems.get(position).type == 2) {
            // Each day flag picks the pressed drawable when true and the plain one when false; for
            // example monday true and tuesday false show only the first button as pressed.
            if (scan.settingItems.get(position).monday) {
                holder.mondayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.mondayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).tuesday) {
                holder.tuesdayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.tuesdayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).wednesday) {
                holder.wednesdayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.wednesdayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).thursday) {
                holder.thursdayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.thursdayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).friday) {
                holder.fridayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.fridayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).saturday) {
                holder.saturdayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.saturdayButton.setBackgroundResource(R.drawable.color_button);
            }
            if (scan.settingItems.get(position).sunday) {
                holder.sundayButton.setBackgroundResource(R.drawable.color_button_pressed);
            } else {
                holder.sundayButton.setBackgroundResource(R.drawable.color_button);
            }
        } else if (scan.settingItems.get(position).type == 3) {
            // Android's DateFormat reads "kk" as hours from 0 to 23, so midnight shows as 00:00.
            final CharSequence time = DateFormat.format("kk:mm ",
                    scan.settingItems.get(position).time);
            // The trailing space in the pattern is part of the shown text.
            holder.timeField.setText(time);
        }
        return v;
    }
}

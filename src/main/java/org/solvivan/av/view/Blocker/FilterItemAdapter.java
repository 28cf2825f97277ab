/*
 * Shows each BlockRule from filterView.rules as a row with a name, a number and four checkboxes
 * for incoming call, outgoing call, SMS and selection. Rows are recycled through a
 * FilterItemHolder kept in the view tag. Every box reports to filterView, which finds the rule
 * through the box's tag.
 */
package org.solvivan.av.view.Blocker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.BlockRule;

final class FilterItemAdapter extends ArrayAdapter {
	final FilterView filterView;
	final LayoutInflater inflater;

	FilterItemAdapter(FilterView v, Context context, List objects,
			LayoutInflater inflater) {
		super(context, R.layout.filter_item, R.id.itemtext, objects);
		this.filterView = v;
		this.inflater = inflater;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FilterItemHolder holder;
		// Views and listeners are looked up and attached only when a row is first inflated; a
		// recycled row reuses its holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.filter_item, parent, false);
			holder = new FilterItemHolder();
			holder.callInBox = (CheckBox) convertView
					.findViewById(R.id.box_call_in);
			holder.callOutBox = (CheckBox) convertView
					.findViewById(R.id.box_call_out);
			holder.smsBox = (CheckBox) convertView.findViewById(R.id.box_sms);
			holder.selectBox = (CheckBox) convertView
					.findViewById(R.id.box_select);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.itemtext);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.itemnuber);
			convertView.setTag(holder);

			holder.callInBox
					.setOnCheckedChangeListener(filterView);
			holder.callOutBox
					.setOnCheckedChangeListener(filterView);
			holder.smsBox
					.setOnCheckedChangeListener(filterView);
			holder.selectBox
					.setOnCheckedChangeListener(filterView);
		} else {
			holder = (FilterItemHolder) convertView.getTag();
		}
		// This indexes filterView.rules rather than the adapter's own list, so both must have the
		// same length and order.
		final BlockRule rule = (BlockRule) filterView.rules.get(position);
		holder.nameView.setText(rule.name);
		holder.numberView.setText(rule.number);
		CheckBox box = holder.callInBox;
		// Each bind retags the box before setChecked, so a recycled box whose state flips reports
		// the rule now shown, not the one it held before.
		box.setTag(rule);
		box.setChecked((rule.callIn) ? true : false);
		box = holder.callOutBox;
		box.setTag(rule);
		box.setChecked((rule.callOut) ? true : false);
		box = holder.smsBox;
		box.setTag(rule);
		box.setChecked((rule.sms) ? true : false);
		box = holder.selectBox;
		box.setTag(rule);
		box.setChecked((rule.selected) ? true : false);
		return convertView;
	}

}

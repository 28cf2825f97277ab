package org.solvivan.av.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.solvivan.antivirus.FireWallRule;
import org.solvivan.antivirus.FireWallUtils;
import org.solvivan.antivirus.R;

/**
 * Row adapter for the firewall list; each row has a Wi-Fi box, a mobile box, a label and an icon.
 */
final class FireWallRuleAdapter extends ArrayAdapter{

	/**
	 * We keep a reference to the <code>FireWallView</code> object calling this adapter
	 */
	FireWallRuleAdapter(FireWallView view, Context context, FireWallRule[] items, LayoutInflater inflater, FireWallRule[] rules) {
		super(context, R.layout.firewall_item, R.id.itemtext, items);
		
		this.view = view;
		this.inflater = inflater;
		this.rules = rules;
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		RuleViewHolder holder;
		
		// Inflate the view and setup the holder
		if (convertView == null) {
			// Inflated with attachToRoot false because the ListView attaches the returned row
			// itself.
			convertView = inflater.inflate(R.layout.firewall_item, parent, false);
			
			holder = new RuleViewHolder();
			holder.wifiCheck = (CheckBox) convertView.findViewById(R.id.itemcheck_wifi);
			holder.mobileCheck = (CheckBox) convertView.findViewById(R.id.itemcheck_3g);
			holder.labelText = (TextView) convertView.findViewById(R.id.itemtext);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
			
			// Listeners are set once per inflated row; the tag set below tells the shared listener
			// which rule a box belongs to.
			holder.wifiCheck.setOnCheckedChangeListener(view);
			holder.mobileCheck.setOnCheckedChangeListener(view);
			holder.icon = (ImageView) convertView.findViewById(R.id.itemicon);
		} else {
			holder = (RuleViewHolder) convertView.getTag();
		}
		
		// Set the label and icon of the item
		final FireWallRule item = rules[position];
		holder.labelText.setText(item.toString());
		holder.icon.setImageDrawable(item.icon);
		
		// Set the checkboxes status
		final CheckBox wifiCheck = holder.wifiCheck;
		// The tag is replaced before setChecked, so the listener, if it fires while a recycled row
		// is rebound, sees the rule now shown.
		wifiCheck.setTag(item);
		wifiCheck.setChecked(item.wifiChecked);
		
		final CheckBox mobileCheck = holder.mobileCheck;
		mobileCheck.setTag(item);
		mobileCheck.setChecked(item.mobileChecked);
		
		// Set the image of this rule
		holder.icon.setImageDrawable(item.icon);
		
		// Enable the CheckBoxes only if the rules can be edited
		final boolean enabled = FireWallUtils.canEditRules(view);
		wifiCheck.setEnabled(enabled);
		mobileCheck.setEnabled(enabled);
		
		return convertView;
	}
	
	private final LayoutInflater inflater;
	private final FireWallView view;
	private final FireWallRule[] rules;
}

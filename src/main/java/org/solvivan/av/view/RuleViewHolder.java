package org.solvivan.av.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a rule in the ListView of the FireWallView
 */
final class RuleViewHolder {
	/**
	 * Fields are filled once when a row is inflated and reused while the row is recycled.
	 */
	CheckBox wifiCheck;
	CheckBox mobileCheck;
	TextView labelText;
	ImageView icon;
}

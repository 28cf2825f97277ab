/*
 * Caches the child views of one call log row so getView can skip the lookups.
 */
package org.solvivan.av.view.Blocker;

import android.widget.ImageView;
import android.widget.TextView;

final class CallLogViewHolder {
	TextView nameText;
	TextView numberText;
	TextView dateText;
	ImageView icon;
}

/*
 * Caches the views of one filter row, so a recycled row needs no further findViewById calls.
 */
package org.solvivan.av.view.Blocker;

import android.widget.CheckBox;
import android.widget.TextView;

final class FilterItemHolder {
	TextView nameView;
	TextView numberView;
	CheckBox selectBox;
	CheckBox callInBox;
	CheckBox callOutBox;
	CheckBox smsBox;

	FilterItemHolder() {
	}
}

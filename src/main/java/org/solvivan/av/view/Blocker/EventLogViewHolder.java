/*
 * Caches the icon and the two text views of one event log row.
 */
package org.solvivan.av.view.Blocker;

import android.widget.ImageView;
import android.widget.TextView;

final class EventLogViewHolder {
	TextView titleText;
	TextView timeText;
	ImageView icon;
}

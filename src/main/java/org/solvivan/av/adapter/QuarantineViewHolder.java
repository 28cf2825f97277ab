package org.solvivan.av.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Holds the child views of one row. An apply row sets only button, and a file row sets the other
 * fields.
 */
final class QuarantineViewHolder {
	protected ImageView icon;
	protected TextView label1;
	protected TextView label2;
	protected Spinner spinner;
	protected Button button;
}

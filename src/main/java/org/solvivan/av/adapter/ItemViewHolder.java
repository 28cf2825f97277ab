package org.solvivan.av.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the child views of one ItemAdapter row; each row type sets only the views of its layout.
 */
final class ItemViewHolder {
	protected ImageView icon;
	protected TextView label1;
	protected TextView label2;
	protected TextView label3;
	protected TextView label4;
	protected TextView value1;
	protected TextView value2;
	protected TextView value3;
	protected TextView value4;
	protected ProgressBar progressBar;
	protected Button button;
	protected Button addButton;
	protected CheckBox checkBox;
}

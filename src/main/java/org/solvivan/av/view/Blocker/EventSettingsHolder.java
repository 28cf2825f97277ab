/*
 * Holds a settings row's views; a row fills either label and checkBox or button, and leaves the
 * others null.
 */
package org.solvivan.av.view.Blocker;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

final class EventSettingsHolder {
	TextView label;
	CheckBox checkBox;
	Button button;
}

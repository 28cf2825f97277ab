/*
 * Holds the views of one settings row; only the fields for that row's type get set, so the others
 * stay null.
 */
package org.solvivan.av.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

final class AutoScanViewHolder {

    TextView label;

    CheckBox checkBox;

    Button mondayButton;

    Button tuesdayButton;

    Button wednesdayButton;

    Button thursdayButton;

    Button fridayButton;

    Button saturdayButton;

    Button sundayButton;

    EditText timeField;

    AutoScanViewHolder() {
    }
}

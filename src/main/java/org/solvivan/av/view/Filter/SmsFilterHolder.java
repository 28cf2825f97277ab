/*
 * Caches a filter row's name view and selection box for reuse.
 */
package org.solvivan.av.view.Filter;

import android.widget.CheckBox;
import android.widget.TextView;

final class SmsFilterHolder {
    TextView nameView;
    CheckBox selectBox;
    SmsFilterHolder() {
   }
}

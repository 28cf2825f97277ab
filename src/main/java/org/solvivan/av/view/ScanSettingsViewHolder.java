/*
 * Caches a settings row's check box, label and icon, stored as the row's tag for reuse.
 */
package org.solvivan.av.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ScanSettingsViewHolder {

    CheckBox checkBox;
    TextView label;
    ImageView icon;

    private ScanSettingsViewHolder() {
    }

    ScanSettingsViewHolder(byte byte0) {
        this();
    }
}

/*
 * Caches a service row's check box, label and icon, kept as the row's tag for reuse.
 */
package org.solvivan.av.view;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ServiceViewHolder {

    CheckBox checkBox;
    TextView label;
    ImageView icon;

    private ServiceViewHolder() {
    }

    ServiceViewHolder(byte byte0) {
        this();
    }
}

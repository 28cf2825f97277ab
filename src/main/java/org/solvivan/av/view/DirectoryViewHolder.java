/*
 * Caches the name, timestamp and icon views of one directory row.
 */
package org.solvivan.av.view;

import android.widget.ImageView;
import android.widget.TextView;

final class DirectoryViewHolder {

    TextView nameView;

    TextView timestampView;

    ImageView icon;

    DirectoryViewHolder() {
    }

}

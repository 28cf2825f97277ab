/*
 * A tap lists the tapped entry's absolute path through view.listDirectory.
 */
package org.solvivan.av.view;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public final class DirectoryItemClickListener implements AdapterView.OnItemClickListener {

    private final DirectoryView view;

    public DirectoryItemClickListener(final DirectoryView view) {
        this.view = view;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View row,
            final int position, final long id) {
        // With no listing loaded there is no entry to open, and this check keeps the array index
        // below from failing.
        if (view.files == null || view.files.length == 0) {
            return;
        }
        final File file = view.files[position];
        view.listDirectory(file.getAbsolutePath());
    }
}

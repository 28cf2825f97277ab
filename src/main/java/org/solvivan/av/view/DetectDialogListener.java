package org.solvivan.av.view;

import android.content.DialogInterface;

import org.solvivan.av.util.AvUtils;

/**
 * On a click in the dialog, the app found at the given path is uninstalled.
 */
final class DetectDialogListener implements DialogInterface.OnClickListener {

    private final DetectView view;

    private final String path;

    DetectDialogListener(final DetectView view, final String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    public final void onClick(final DialogInterface v, final int which) {
        AvUtils.uninstallApp(view.context, path);
    }
}

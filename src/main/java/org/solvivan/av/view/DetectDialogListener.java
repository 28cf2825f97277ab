package org.solvivan.av.view;

import android.content.DialogInterface;

import org.solvivan.av.util.AvUtils;

/**
 * On a click in the dialog, the app with the given package name is uninstalled.
 */
final class DetectDialogListener implements DialogInterface.OnClickListener {

    private final DetectView view;

    private final String packageName;

    DetectDialogListener(final DetectView view, final String packageName) {
        this.view = view;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(final DialogInterface v, final int which) {
        AvUtils.uninstallApp(view.context, packageName);
    }
}

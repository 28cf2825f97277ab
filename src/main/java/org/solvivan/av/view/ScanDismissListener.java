/*
 * Dismisses the clicked dialog, swallowing any exception from dismiss; the button index and the
 * stored scan view are ignored.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class ScanDismissListener implements DialogInterface.OnClickListener {

    ScanDismissListener(ScanView scanview) {
        scanView = scanview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            dialoginterface.dismiss();
        } catch (Exception exception) {
        }
    }

    final ScanView scanView;
}

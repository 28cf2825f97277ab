/*
 * Dismisses the clicked dialog and swallows any exception from dismiss; the stored details view is
 * not touched.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class ScanDetailsDismissListener implements DialogInterface.OnClickListener {

    ScanDetailsDismissListener(ScanDetailsView scandetailsview) {
        scanDetailsView = scandetailsview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        try {
            dialoginterface.dismiss();
        } catch (Exception exception) {
        }
    }

    final ScanDetailsView scanDetailsView;
}

/*
 * Starts the details view's background scan again whenever its dialog button is clicked, whatever
 * the button index.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class ScanDetailsRetryListener implements DialogInterface.OnClickListener {

    ScanDetailsRetryListener(ScanDetailsView scandetailsview) {
        scanDetailsView = scandetailsview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        scanDetailsView.scanInBackground();
    }

    final ScanDetailsView scanDetailsView;
}

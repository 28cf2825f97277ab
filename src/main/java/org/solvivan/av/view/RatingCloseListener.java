/*
 * Handles the rating dialog's close button: if the check box tracked by ScanCheckChangeListener is
 * ticked, it stores "rating" as true, then dismisses the dialog, ignoring any errors.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RatingCloseListener implements DialogInterface.OnClickListener {

    RatingCloseListener(ScanView scanview) {
        scanView = scanview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if (scanView.ratingPending) {
            SharedPreferences.Editor editor = scanView.prefs.edit();
            editor.putBoolean("rating", true);
            editor.commit();
        }
        try {
            dialoginterface.dismiss();
        } catch (Exception exception) {
        }
    }

    final ScanView scanView;
}

/*
 * Handles the rating dialog's rate button by storing "rating" as true, logging the event, opening
 * the app's store page through an ACTION_VIEW intent and dismissing the dialog.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.solvivan.antivirus.ErrorLog;

final class RatingDialogListener implements DialogInterface.OnClickListener {

    RatingDialogListener(ScanView scanview) {
        scanView = scanview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        SharedPreferences.Editor editor = scanView.prefs.edit();
        editor.putBoolean("rating", true);
        // commit writes synchronously, so the flag is saved before the store activity starts.
        editor.commit();
        ErrorLog.logRating();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.solvivan.av"));
        scanView.startActivity(intent);
        try
        {
            dialoginterface.dismiss();
        }
        catch(Exception exception) { }
    }

    final ScanView scanView;
}

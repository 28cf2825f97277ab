package org.solvivan.av.view;

import android.content.DialogInterface;

/**
 * Closes the About screen when the dialog button is pressed.
 */
final class AboutDismissListener2 implements DialogInterface.OnClickListener {

    AboutDismissListener2(AboutView aboutview) {
        aboutView = aboutview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        aboutView.finish();
    }

    final AboutView aboutView;
}

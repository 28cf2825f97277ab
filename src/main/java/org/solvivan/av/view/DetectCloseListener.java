/*
 * Finishes the detection screen on a click in the dialog, whichever button index arrives in which.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class DetectCloseListener implements DialogInterface.OnClickListener {

    private final DetectView view;

    DetectCloseListener(final DetectView view){
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface v, final int which) {
        view.finish();
    }
}

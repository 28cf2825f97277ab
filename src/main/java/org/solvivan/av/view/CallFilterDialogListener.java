package org.solvivan.av.view;

import android.content.DialogInterface;

/**
 * On a click in the dialog, the call filter view carries out the chosen action.
 */
final class CallFilterDialogListener implements DialogInterface.OnClickListener {

    private final CallFilterView view;

    CallFilterDialogListener(final CallFilterView view) {
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        view.confirmAction();
    }
}

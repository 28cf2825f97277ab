/*
 * Dialog click listener whose onClick does nothing with the click or with its stored Register.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class RegisterDialogClickListener implements DialogInterface.OnClickListener {

    RegisterDialogClickListener(Register register1) {
        register = register1;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final Register register;
}

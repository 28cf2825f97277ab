/*
 * Calls Register.registerDevice with the entered code on a background thread and stores the result
 * on Register before posting checkTask, dismissing the progress dialog in between and ignoring
 * dismiss errors.
 */
package org.solvivan.av.view;

import android.app.ProgressDialog;

final class RegisterThread extends Thread {

    RegisterThread(Register register1, ProgressDialog progressdialog) {
        super();
        register = register1;
        progressDialog = progressdialog;
    }

    public final void run() {
        register.result = Register.registerDevice(register.context, register.enteredCode, 0, 1);
        try {
            progressDialog.dismiss();
        } catch (Exception exception) {
        }
        register.handler.post(register.checkTask);
    }

    final Register register;
    final ProgressDialog progressDialog;
}

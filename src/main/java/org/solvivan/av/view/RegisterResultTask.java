/*
 * Turns the registration result stored on Register into a message and shows it through
 * showAlertError.
 */
package org.solvivan.av.view;

import android.text.format.DateFormat;

import org.solvivan.antivirus.R;

final class RegisterResultTask implements Runnable {

    RegisterResultTask(Register register1) {
        register = register1;
    }

    public final void run() {
        String s = "";
        // Only a SUCCSESSFUL status looks at position: 1 means success, 2 already redeemed, 3 not
        // valid, and anything else failure; every other status also shows the failure text.
        if (register.result.view == RegisterStatus.SUCCSESSFUL) if (register.result.position == 1) {
            // The timestamp is read as epoch milliseconds; on success it is also saved as
            // expire_date and shown in expireDateView.
            CharSequence charsequence = DateFormat.format("dd.MM.yyyy ", register.result.timestamp);
            s = register.getString(R.string.register_successful) + charsequence.toString();
            register.prefs.updateAppInfoLong("expire_date", register.result.timestamp);
            register.expireDateView.setText(register.getString(R.string.expire_date) + " " + charsequence.toString());
        } else if (register.result.position == 2) s = register.getString(R.string.register_redeemed);
        else if (register.result.position == 3) s = register.getString(R.string.register_not_valide);
        else s = register.getString(R.string.register_fail);
        else if (register.result.view == RegisterStatus.CONNECTION_ERROR) s = register.getString(R.string.register_fail);
        else s = register.getString(R.string.register_fail);
        register.showAlertError(s);
    }

    final Register register;
}

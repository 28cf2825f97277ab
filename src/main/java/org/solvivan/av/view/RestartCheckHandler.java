/*
 * Acts on the result of a password prompt, checked against the expected password.
 */
package org.solvivan.av.view;

import android.os.Handler;
import android.os.Message;

final class RestartCheckHandler implements Handler.Callback {
    private final String password;

    private final SettingsView settingsView;

    RestartCheckHandler(final SettingsView settingsView, final String password) {
        this.settingsView = settingsView;
        this.password = password;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        if (message.obj == null) {
            // No input: close the settings and end the whole process
            settingsView.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (!password.equals(message.obj)) {
            settingsView.showPasswordDialog(password);
        } else {
            settingsView.buildMenu();
        }

        // Returning false lets the Handler run its own handleMessage after this.
        return false;
    }
}

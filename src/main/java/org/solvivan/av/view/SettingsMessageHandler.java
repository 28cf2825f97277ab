/*
 * Passes a password string carried in a message to SettingsView's prompt; a message with null obj
 * is ignored.
 */
package org.solvivan.av.view;

import android.os.Handler;
import android.os.Message;

final class SettingsMessageHandler implements Handler.Callback {

    private final SettingsView settingsView;

    SettingsMessageHandler(final SettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        if (message.obj != null) {
            SettingsView.requestPassword(settingsView, (String)message.obj);
        }

        // False lets the Handler's own handleMessage run too.
        return false;
    }
}

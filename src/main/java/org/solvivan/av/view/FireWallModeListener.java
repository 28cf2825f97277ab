/*
 * Saves the firewall mode picked in a list dialog and redraws the firewall screen.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class FireWallModeListener implements DialogInterface.OnClickListener {

    private final FireWallView view;

    FireWallModeListener(final FireWallView view) {
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int index) {
        String mode;
        // Index 0 stores "whitelist" and any other index stores "blacklist", under the key
        // BlockMode in the private FireWallPrefs file.
        if (index == 0) {
            mode = "whitelist";
        } else
            mode = "blacklist";

        final SharedPreferences prefs = view.getSharedPreferences("FireWallPrefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BlockMode", mode);
        // commit writes at once, so refreshStatus and showAppList read the new mode.
        editor.commit();
        view.refreshStatus();
        view.showAppList();
    }
}

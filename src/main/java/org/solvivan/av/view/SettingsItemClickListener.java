/*
 * Opens the settings screen chosen by the tapped row position, from 0 to 10. Rows 0 to 2 open only
 * when their menu item's state is not 0, and rows 0, 1 and 2 also close the settings screen, so
 * going back does not return to it.
 */
package org.solvivan.av.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.av.adapter.AppListItem;

public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {

    private final SettingsView settingsView;


    public SettingsItemClickListener(final SettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> a, final View v, final int position, final long id) {
        if (position == 0) {
            if (((AppListItem)settingsView.menuItems.get(position)).state != 0) {
                final Intent intent = new Intent(settingsView.context, QManagerView.class);
                settingsView.startActivity(intent);
                settingsView.finish();
            }
        } else if (position == 1) {
            if (((AppListItem)settingsView.menuItems.get(position)).state != 0) {
                final Intent intent = new Intent(settingsView.context, IgnoreListView.class);
                settingsView.startActivity(intent);
                settingsView.finish();
            }
        } else if (position == 2) {
            if (((AppListItem)settingsView.menuItems.get(position)).state != 0) {
                final Intent intent = new Intent(settingsView.context, ScanDetailsView.class);
                settingsView.startActivity(intent);
                settingsView.finish();
            }
        }
        else if (position == 3) {
            // Row 3 has no state check and leaves the settings screen open below the new one.
            final Intent intent = new Intent(settingsView.context, ServiceView.class);
            settingsView.startActivity(intent);
        } else {
            ErrorLog.log();
            if (position == 4) {
                final Intent intent = new Intent(settingsView.context, StatisticView.class);
                settingsView.startActivity(intent);
            } else if (position == 5) {
                final Intent intent = new Intent(settingsView.context, ScanSettingsView.class);
                settingsView.startActivity(intent);
            } else if (position == 6) {
                final Intent intent = new Intent(settingsView.context, UpdateServiceView.class);
                settingsView.startActivity(intent);
            } else if (position == 7) {
                // Of the screens opened from position 4 up, only the autorun blocker closes the
                // settings screen.
                final Intent intent = new Intent(settingsView.context, AutorunBlockerView.class);
                settingsView.startActivity(intent);
                settingsView.finish();
            } else if (position == 8) {
                final Intent intent = new Intent(settingsView.context, ReportSuspiciousView.class);
                settingsView.startActivity(intent);
            } else if (position == 9) {
                // About is shown by a static method on SettingsView that takes the screen as
                // argument, not through an Intent.
                SettingsView.showAbout(settingsView);
            } else {
                // Positions from 10 up clear the error log and log again; only 10 then sends a bug
                // report, so higher positions do nothing more.
                ErrorLog.clear();
                ErrorLog.log();
                if (position == 10) {
                    settingsView.sendBugReport();
                }
            }
        }
    }
}

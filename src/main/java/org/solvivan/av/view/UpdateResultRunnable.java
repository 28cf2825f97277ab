/*
 * Shows the outcome of an update on the update screen's list: it reads the status from
 * UpdateManager and the definition info from activity.updater, then writes them into the rows at
 * index 0 to 2. Row 2, the progress row, is hidden and the update button shown again; row 1 gets a
 * message for the status; row 0, holding versions and dates, changes only on an expired version or
 * a successful update. It ends with notifyDataSetChanged so the list redraws the changed rows.
 */
package org.solvivan.av.view;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanRecord;
import org.solvivan.antivirus.UpdateManager;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

final class UpdateResultRunnable implements java.lang.Runnable {

    private final UpdateActivity activity;

    UpdateResultRunnable(final UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Returns early when the screen has no list yet.
        if (activity.listView == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        final ArrayAdapter<AppListItem> adapter = (ArrayAdapter<AppListItem>)activity.listView.getAdapter();
        // The rows at index 0 to 2 are read below.
        if (adapter == null || adapter.getCount() < 3) {
            return;
        }

        activity.updateStatus = UpdateManager.getStatus();
        AppListItem item = adapter.getItem(2);
        item.visibility = View.INVISIBLE;
        activity.updateButton.setVisibility(Button.VISIBLE);

        ScanRecord scanRecord = activity.updater.getInfo();
        AppListItem appItem0;
        AppListItem appItem;

        // Each case sets row 1's title from a string resource; a status not named here leaves rows
        // 0 and 1 unchanged.
        switch (activity.updateStatus) {
           case NO_CONECTION:
               appItem0 = adapter.getItem(1);
               appItem0.title = activity.getString(R.string.no_internet_conection);
               break;

           case CONNECTION_ERROR: {
               appItem = adapter.getItem(1);
               appItem.title = activity.getString(R.string.no_connection);
               break;
           }
            case SSL_ERROR: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.ssl_error);
                break;
            }
            case VERSION_EXPIRE: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.version_expire);

                AppListItem expireItem = adapter.getItem(0);
                expireItem.value2 = activity.signature;
                // Here the record's timestamp replaces the expire date whatever its value, and it
                // is saved below even when, being 10 or less, row 0 keeps its old date text.
                activity.expireDate = scanRecord.timestamp;
                if (activity.expireDate > 10)
                    expireItem.value4 = DateFormat.format("dd.MM.yyyy ", activity.expireDate)
                            .toString();
                activity.prefs.updateAppInfoLong("expire_date", activity.expireDate);

                ErrorLog.log();
                break;
            }
           case DAMAGED_VDF: {
               appItem = adapter.getItem(1);
               appItem.title = activity.getString(R.string.damaged_vdf);
               break;
           }
            case VDF_READ_ERROR: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.vdf_read_error);
                break;
            }
           case INIT_ENGINE_ERROR: {
               appItem = adapter.getItem(1);
               appItem.title = activity.getString(R.string.init_engine_error);
               break;
           }
            case NOT_VALID_VERSION: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.not_valid_version);
                break;
            }
           case ABORTED: {
               appItem = adapter.getItem(1);
               appItem.title = activity.getString(R.string.aborted);
               break;
           }
            case STARTING: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.starting);
                break;
            }
            case ENGINE_BUSY: {
                appItem = adapter.getItem(1);
                appItem.title = activity.getString(R.string.engine_busy);
                break;
            }
            case SUCCSESSFUL: {
               final AppListItem vdfItem = adapter.getItem(0);
               vdfItem.value1 = scanRecord.label;
               vdfItem.value2 = activity.signature;
               activity.vdfVersion = scanRecord.label;
               // A timestamp of 0 or less keeps the earlier expire date, so a record with
               // timestamp 0 leaves both the field and row 0's date as they were.
               if (scanRecord.timestamp > 0)
                   activity.expireDate = scanRecord.timestamp;
               if (activity.expireDate > 10)
                   vdfItem.value4 = DateFormat.format("dd.MM.yyyy ", activity.expireDate).toString();
               ErrorLog.log();
               activity.prefs.updateAppInfoLong("expire_date", activity.expireDate);
               // The last update date becomes today, formatted like the other dates with a
               // trailing space.
               vdfItem.value3 = DateFormat.format("dd.MM.yyyy ", System.currentTimeMillis())
                       .toString();
               AppListItem removeResultItem = adapter.getItem(1);
               removeResultItem.title = activity.getString(R.string.successful);
               // After success the new engine version is stored and AvUtils.deleteFilesIn is run
               // on the app's cache directory.
               AvUtils.setEngine(activity.context, activity.signature);
               AvUtils.deleteFilesIn(activity.context.getCacheDir());
               break;
            }
        }
        // The items were changed in place, so this call is what makes the list show the new
        // values.
        adapter.notifyDataSetChanged();
    }
}

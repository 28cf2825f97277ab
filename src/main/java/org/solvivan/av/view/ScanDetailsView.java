/*
 * Shows the detections stored in ScanDatabase, with one extra footer row after them, and closes
 * right away if there are none. Both the apply button and the move menu item go through
 * confirmAndMove. It asks for confirmation when any detection has type 2 and action 1, and
 * otherwise starts the background thread behind a progress dialog. A result for request code 1
 * also restarts that thread. updateNotification shows the current detection count, or cancels the
 * notification, but only when the service_icon setting is enabled.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.DetailAdapter;
import org.solvivan.av.adapter.DetailEntry;
import org.solvivan.av.util.AvUtils;

public class ScanDetailsView extends Activity implements android.view.View.OnClickListener {
    private static final String TAG = ScanDetailsView.class.getSimpleName();
    /**
     * Static and shared by every instance; it starts at -1.
     */
    public static int pendingRequest = -1;
    List items;
    Context context;
    ScanDatabase database;
    Handler handler = new Handler();
    /**
     * Reset to 0 by each confirmAndMove call before the dialog or the background work starts.
     */
    int moveState = 0;
    boolean moveRequested = false;
    Runnable refreshTask = new ScanDetailsRefreshTask(this);

    private String detectedDir;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_details);
        context = this;
        database = new ScanDatabase(context);

        // The detected-files directory lives on external storage and is created only when that
        // storage is mounted.
        detectedDir = Environment.getExternalStorageDirectory() + "/bstfolder/BstSharedFolder/detected";
        if (AvUtils.isExternalStorageMounted()) {
            File dir = new File(detectedDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        loadItems();
        // Without detections the list has no rows at all, since the footer is only added when
        // there are some, so the activity closes.
        if (items == null || items.size() == 0) {
            finish();
        }
    }

    final void loadItems() {
        items = database.getDetections();
        // The footer row (rowType 1) is appended only after real entries, so n detections give n+1
        // rows.
        if (items.size() > 0) {
            DetailEntry ad = new DetailEntry();
            ad.rowType = 1;
            items.add(ad);
        }
        DetailAdapter adapter = new DetailAdapter(this, items);
        ListView listView = (ListView) findViewById(R.id.listViewDetails);
        listView.setAdapter(adapter);
    }

    final void scanInBackground() {
        ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.please_wait), true);
        new ScanDetailsThread(this, dialog).start();
    }

    private void confirmAndMove() {
        if (items != null) {
            // check whether any entry needs the uninstall warning; the last item is the footer row
            boolean containApks = false;
            // Stops before the last element because that is the footer row; with an empty list the
            // bound is -1 and the loop does not run.
            for (int i = 0; i < items.size() - 1; i++) {
                DetailEntry entry = (DetailEntry) items.get(i);
                if (entry.type == 2 && entry.action == 1) {
                    containApks = true;
                    break;
                }
            }
            moveState = 0;
            if (containApks) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through accept or reject.
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.attention));
                builder.setMessage(getString(R.string.attention_unsintall));
                builder.setPositiveButton(R.string.accept, new ScanDetailsRetryListener(this));
                builder.setNegativeButton(R.string.reject, new ScanDetailsDismissListener(this));
                builder.show();
            } else {
                scanInBackground();
            }
        }
    }

    static void updateNotification(ScanDetailsView view) {
        if (view.database.isAppInfoEnabled("service_icon")) {
            if (view.database.getDetections().size() > 0) {
                // The count is read from the database again, so it reflects the state after any
                // moves, e.g. the detected label followed by "3".
                AvUtils.notifyWithVibration(view.context, view.getString(R.string.detected) + "" + view.database.getDetections().size(),
                        MainView.class, false);
            } else {
                AvUtils.cancelProtectedNotification(view.context);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        ErrorLog.logError();
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_move:
                moveRequested = true;
                confirmAndMove();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 1 reruns the background work, whatever the result code.
        if (requestCode == 1) {
            scanInBackground();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonApply:
                confirmAndMove();
                break;

            default:
                break;
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}

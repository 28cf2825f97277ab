/*
 * Shows running processes or installed apps as a list of rows with progress bars, one row per
 * entry. onResume calls startLoading, which opens a progress dialog and starts a ProcessSortThread
 * holding that dialog. showProcesses turns the ItemInfo objects in processes into rows, and
 * showAppSizes does the same for the AppInfo objects in appSizes; each call installs a new
 * ItemAdapter. updateProcessList rewrites the rows already in the adapter instead of making new
 * ones. sortMode decides what the bars measure, and it changes through the dialog opened by the
 * mode button. onPause stops refreshTask and drops the list view, and onResume finds it again.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AppInfo;
import org.solvivan.av.util.ItemInfo;

public class PorcessView extends Activity implements View.OnClickListener {

    /**
     * items holds the AppListItem rows last handed to an adapter; processes holds ItemInfo objects
     * and appSizes holds AppInfo objects, and the show methods read them.
     */
    List items, processes, appSizes;
    /**
     * refreshTask is removed from this handler in onClick and onPause, so it must be posted on
     * this handler for those calls to stop it.
     */
    Handler handler = new Handler();
    Handler updateHandler = new Handler();
    /**
     * Divisor for the size bars in showAppSizes: an apkSize of 2048 with maxValue 4096 gives
     * progress 50.
     */
    float maxValue = 1.0f;
    Button modeButton;
    Context context;
    /**
     * 0 makes showProcesses and updateProcessList use memory bars and any other value CPU bars; 2
     * and 3 make updateProcessList do nothing.
     */
    int sortMode = 0;

    Runnable refreshTask = new ProcessPollingRunnable(PorcessView.this);

    Runnable loadTask = new ProcessRefreshRunnable(PorcessView.this);

    ListView lv;

    final void startLoading() {

        // The dialog is indeterminate and is passed to the thread; nothing in this class dismisses
        // it.
        final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.working), getString(R.string.reading_apps), true);


        new ProcessSortThread(PorcessView.this, progress).start();



    }


    void startUpdateThread() {
        new ProcessRefreshThread(PorcessView.this).start();
    }


    /**
     * Drops the row list and always returns null.
     */
    List clearItems() {
        items = null;
        return null;
    }


    void showAppSizes() {
        if (appSizes != null) {
            items = new ArrayList();
            for (Object obj : appSizes) {
                AppInfo info = (AppInfo) obj;
                AppListItem item = new AppListItem();
                item.title = info.name;
                // apkSize is divided by 1024 to give kB, so 1536000 is shown as "1,500 kB" (the
                // grouping mark follows the locale).
                item.subtitle = new DecimalFormat("###,###,###").format(info.apkSize / 1024.0f) + " kB";
                item.progress = (int) (info.apkSize * 100.0f / maxValue);
                item.checked = false;
                item.icon = info.icon;
                item.type = AppListItem.TYPE_PROGRESSBAR_GREEN;
                item.packageName = info.packageName;
                items.add(item);
            }
            // Each call replaces the list's adapter with a new one built from the fresh rows.
            ItemAdapter adapter = new ItemAdapter(PorcessView.this, items);
            lv.setAdapter(adapter);
        }
    }


    void showProcesses() {
        int max = 0;
        if (processes != null) {
            try {
                items = new ArrayList();
                Iterator it = processes.iterator();
                int n = 0;
                while (it.hasNext()) {
                    ItemInfo info = (ItemInfo) it.next();
                    AppListItem item = new AppListItem();
                    item.title = info.label;
                    // In memory mode every bar is a percentage of the first entry's memory; in any
                    // other mode the CPU value is used directly.
                    if (sortMode == 0) {
                        // memory bars are scaled to the first entry of the list
                        if (n == 0) {
                            max = info.memory;
                        }
                        // Keeps the division below from failing when the first entry reports 0 kB.
                        if (max == 0) {
                            max = 1;
                        }
                        item.subtitle = new DecimalFormat("###,###,###").format(info.memory) + " kB";
                        // Integer math: with a first entry of 40000 kB, an entry of 10000 kB gives
                        // 10000 * 100 / 40000 = 25.
                        item.progress = info.memory * 100 / max;
                    } else {
                        // A CPU value of 12 is shown as "12 %" and also used as the bar's
                        // progress.
                        item.subtitle = String.format("%d ", info.cpu) + "%";
                        item.progress = info.cpu;
                    }
                    item.checked = false;
                    item.icon = info.image;
                    item.type = AppListItem.TYPE_PROGRESSBAR_GREEN;
                    item.packageName = info.packageName;
                    items.add(item);
                    n++;
                }
                ItemAdapter adapter = new ItemAdapter(PorcessView.this, items);
                lv.setAdapter(adapter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Updates the existing rows in place so the list keeps its scroll position; it stops at the
     * adapter's row count, so extra processes get no row and rows past the end of processes keep
     * their old values.
     */
    void updateProcessList() {
        // lv is null between onPause and the next onResume, and a missing adapter means nothing
        // has been shown yet.
        if (sortMode != 2 && sortMode != 3 && lv != null) {
            ArrayAdapter adapter = (ArrayAdapter) lv.getAdapter();
            if (adapter != null) {
                int count = adapter.getCount();
                int max = 0;
                int n = 0;
                for (Object obj : processes) {
                    ItemInfo info = (ItemInfo) obj;
                    if (n >= count) {
                        break;
                    }
                    AppListItem item = (AppListItem) adapter.getItem(n);
                    item.title = info.label;
                    if (sortMode == 0) {
                        if (n == 0) {
                            max = info.memory;
                        }
                        if (max == 0) {
                            max = 1;
                        }
                        item.subtitle = new DecimalFormat("###,###,###").format(info.memory) + " kB";
                        item.progress = info.memory * 100 / max;
                    } else {
                        item.subtitle = String.format("%d ", info.cpu) + "%";
                        item.progress = info.cpu;
                    }
                    item.checked = false;
                    item.icon = info.image;
                    item.packageName = info.packageName;
                    item.type = AppListItem.TYPE_PROGRESSBAR_GREEN;
                    n++;
                }
                // The rows were changed in place, so the adapter must be told in order to redraw
                // them.
                adapter.notifyDataSetChanged();
            }
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnMode:
                // Polling stops before the sort dialog opens so no refresh runs while a mode is
                // chosen.
                handler.removeCallbacks(refreshTask);
                new AlertDialog.Builder(this)
                        .setItems(new String[]{getString(R.string.app_order_by_memory), getString(R.string.app_order_by_cpu), getString(R.string.app_order_by_size), getString(R.string.app_order_by_name)}, new SortOrderListener(PorcessView.this))
                        .setTitle(getString(R.string.select_mode))
                        .show();
        }
    }


    /**
     * Adds nothing to the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setTitle(R.string.application_managment);
        setContentView(R.layout.process_view);
        lv = (ListView) findViewById(R.id.listView);
        lv.setOnItemClickListener(new ProcessItemClickListener(PorcessView.this));
        modeButton = (Button) findViewById(R.id.bnMode);
        modeButton.setOnClickListener(this);
        modeButton.setText(getString(R.string.app_order_by_memory_short));

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops queued refreshes before the list is released, since updateProcessList needs lv and
        // treats a null lv as a no-op.
        handler.removeCallbacks(refreshTask);
        lv.setAdapter(null);
        lv = null;
        // Asks the VM to collect the released adapter and rows.
        System.gc();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // lv is null only after onPause; on the first resume the view found in onCreate is still
        // set.
        if (lv == null) {
            lv = (ListView) findViewById(R.id.listView);
            lv.setOnItemClickListener(new ProcessItemClickListener(PorcessView.this));
        }

        // Data is reloaded on every resume, not only on the first.
        startLoading();


    }
}

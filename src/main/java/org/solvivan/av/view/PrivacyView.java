/*
 * Shows twelve privacy categories, each with the number of apps that fall under it, read from
 * AvUtils.permissionCounts. The position of each row must match its index in permissionCounts,
 * because loadItems and updateCounts both read that array by position. onCreate reads and clears
 * the "pv_new_app" flag in ScanDatabase, builds the rows with loadItems and starts a
 * PrivacyLoadThread. updateCounts writes new counts into the existing rows, or builds the rows if
 * the adapter is empty.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AvUtils;

public class PrivacyView extends Activity  {
    private static final String TAG = PrivacyView.class.getSimpleName();
    List items = null;
    Context context;
    public static String lockKey = "prlock";
    ListView listView;
    Handler handler = new Handler();
    boolean isNewApp;

    Runnable refreshTask = new PrivacyRefreshTask(PrivacyView.this);

    final void loadItems() {

        try {

            items = new ArrayList();
            // n walks permissionCounts in row order; if the array is null, count stays 0 and every
            // row shows "0".
            int n = 0, count = 0;
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            AppListItem item = new AppListItem();
            item.title = getString(R.string.ad_viewer);
            item.subtitle = getString(R.string.ad_viewer_text);
            // The count is stored as text in the row's detail field.
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_adware;
            item.checked = false;
            item.enabled = 1;
            items.add(item);

            // From here on each row reads the next index, so the rows from ad viewer to shortcut
            // use indexes 0 to 11.
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.contact_label);
            item.subtitle = getString(R.string.contact_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_contacts;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.phone_state_label);
            item.subtitle = getString(R.string.phone_state_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_identitat;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.reciev_sms_label);
            item.subtitle = getString(R.string.reciev_sms_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_messages;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.location_label);
            item.subtitle = getString(R.string.location_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_position;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.account_label);
            item.subtitle = getString(R.string.account_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_account;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.call_phone_label);
            item.subtitle = getString(R.string.call_phone_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_call;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.send_sms_label);
            item.subtitle = getString(R.string.send_sms_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_sendsms;
            item.checked = false;
            item.enabled = 1;
            items.add(item);
            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.browser_label);
            item.subtitle = getString(R.string.browser_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_bookmark;
            item.checked = false;
            item.enabled = 1;
            items.add(item);

            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.premission_settings_label);
            item.subtitle = getString(R.string.premission_settings_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_syssettings;
            item.checked = false;
            item.enabled = 1;
            items.add(item);

            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.premission_connectivity_label);
            item.subtitle = getString(R.string.premission_connectivity_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.privacy_netstatus;
            item.checked = false;
            item.enabled = 1;
            items.add(item);


            item = new AppListItem();
            if (AvUtils.permissionCounts != null) count = AvUtils.permissionCounts[n++];
            item.title = getString(R.string.premission_shortcut_label);
            item.subtitle = getString(R.string.premission_short_text);
            item.detail = String.valueOf(count);
            item.type = 3;
            item.iconRes = R.drawable.pin;
            item.checked = false;
            item.enabled = 1;
            items.add(item);


            ItemAdapter adapter = new ItemAdapter(PrivacyView.this, items);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            Log.e(TAG, "getList()");
        }
    }


    /**
     * Row n gets permissionCounts[n], so this relies on the rows being in the order loadItems
     * built them.
     */
    void updateCounts() {
        if (listView != null) {
            ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
            int count = adapter.getCount();
            // An empty adapter means no rows exist yet, so they are built rather than updated.
            if (count == 0) {
                loadItems();
            } else {
                for (int n = 0; n < count; n++) {
                    AppListItem item = (AppListItem) adapter.getItem(n);
                    int value = AvUtils.permissionCounts[n];
                    item.detail = String.valueOf(value);
                }
                // The rows were changed in place, so the adapter must be told in order to redraw
                // them.
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);


        context = this;

        try {

            ScanDatabase pref = new ScanDatabase(context);
            // The flag is cleared right after it is read, so it is true for only one onCreate
            // until it is set again.
            isNewApp = pref.isAppInfoEnabled("pv_new_app");

            if (isNewApp) {
                pref.updateAppInfoFlag("pv_new_app", false);

            }


            // listView is null on a new instance, so this branch runs on every onCreate.
            if (listView == null || isNewApp) {

                listView = (ListView) findViewById(R.id.listViewSettings);
                listView.setOnItemClickListener(new PrivacyCategoryClickListener(PrivacyView.this));
                loadItems();

            }

            // Started after the rows exist, so the first counts shown are whatever
            // permissionCounts held at that moment.
            new PrivacyLoadThread(PrivacyView.this).start();

        } catch (Exception ex) {
            Log.e(TAG, "updateList()");
        }

    }


}

/*
 * Routes taps on the privacy category list to a detail screen: row 0 opens AdViewerView, and rows
 * 1 to 11 open PrivacyDataView with a "premission" filter key and a "titleId" string resource. The
 * tapped position indexes the shared privacyView.items list, so that list's order must match the
 * order of the branches here. Rows whose enabled flag is 0 ignore the tap, and positions above 11
 * match no branch and do nothing.
 */
package org.solvivan.av.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;

public final class PrivacyCategoryClickListener implements android.widget.AdapterView.OnItemClickListener {

    public PrivacyCategoryClickListener(PrivacyView privacyview) {
        privacyView = privacyview;
    }

    /**
     * Example: tapping position 4 on an enabled row starts PrivacyDataView with "premission" set
     * to "LOCATION" and "titleId" set to location_label. Each activity is started from privacyView
     * itself, while privacyView.context is used only to build the Intent.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Position i is read from privacyView.items rather than from the adapter view, so the list
        // must still hold the tapped row at that index when the tap arrives.
        AppListItem applistitem = (AppListItem) privacyView.items.get(i);
        // A zero enabled flag turns the whole tap into a no-op; any nonzero value counts as
        // enabled.
        if (applistitem.enabled != 0) if (i == 0) {
            Intent intent = new Intent(privacyView.context, AdViewerView.class);
            privacyView.startActivity(intent);
        } else if (i == 1) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            // The extra is stored under the key spelled "premission", so the receiving screen must
            // read it with that same spelling.
            intent.putExtra("premission", "android.permission.READ_CONTACTS");
            // titleId carries an int resource id, not text, so the receiver has to resolve the
            // string itself.
            intent.putExtra("titleId", R.string.contact_label);
            privacyView.startActivity(intent);
        } else if (i == 2) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "android.permission.READ_PHONE_STATE");
            intent.putExtra("titleId", R.string.phone_state_label);
            privacyView.startActivity(intent);
        } else if (i == 3) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "android.permission.RECEIVE_SMS");
            intent.putExtra("titleId", R.string.reciev_sms_label);
            privacyView.startActivity(intent);
        } else if (i == 4) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            // Not every value is a full permission name; "LOCATION", "CALL_", "SEND_SMS" and
            // similar are shorter keys, matched as substrings by AvUtils.getAppsWithPermission.
            intent.putExtra("premission", "LOCATION");
            intent.putExtra("titleId", R.string.location_label);
            privacyView.startActivity(intent);
        } else if (i == 5) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "android.permission.GET_ACCOUNTS");
            intent.putExtra("titleId", R.string.account_label);
            privacyView.startActivity(intent);
        } else if (i == 6) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "CALL_");
            intent.putExtra("titleId", R.string.call_phone_label);
            privacyView.startActivity(intent);
        } else if (i == 7) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "SEND_SMS");
            intent.putExtra("titleId", R.string.send_sms_label);
            privacyView.startActivity(intent);
        } else if (i == 8) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "READ_HISTORY_BOOKMARKS");
            intent.putExtra("titleId", R.string.browser_label);
            privacyView.startActivity(intent);
        } else if (i == 9) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "SETTINGS");
            intent.putExtra("titleId", R.string.premission_settings_label);
            privacyView.startActivity(intent);
        } else if (i == 10) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            intent.putExtra("premission", "android.permission.CHANGE_NETWORK_STATE");
            intent.putExtra("titleId", R.string.premission_connectivity_label);
            privacyView.startActivity(intent);
        } else if (i == 11) {
            Intent intent = new Intent(privacyView.context, PrivacyDataView.class);
            // This key keeps the "permission." part but drops the leading package name, so it is
            // also a partial name.
            intent.putExtra("premission", "permission.INSTALL_SHORTCUT");
            intent.putExtra("titleId", R.string.premission_shortcut_label);
            privacyView.startActivity(intent);
        }
    }

    final PrivacyView privacyView;
}

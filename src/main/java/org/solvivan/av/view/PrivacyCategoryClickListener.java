package org.solvivan.av.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;

/**
 * Maps each fixed category row to its detail screen.
 */
public final class PrivacyCategoryClickListener implements android.widget.AdapterView.OnItemClickListener {

    public PrivacyCategoryClickListener(PrivacyView privacyview) {
        privacyView = privacyview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // Rows are matched by position, not by item content, so reordering privacyView.items
        // breaks this mapping.
        AppListItem applistitem = (AppListItem) privacyView.items.get(i);
        // Disabled rows (enabled == 0) do nothing when tapped.
        if (applistitem.enabled != 0) if (i == 0) {
            // Row 0 is the only one that opens AdViewerView instead of PrivacyDataView.
            Intent intent = new Intent(privacyView.context, AdViewerView.class);
            privacyView.startActivity(intent);
        } else if (i == 1) {
            Intent intent1 = new Intent(privacyView.context, PrivacyDataView.class);
            // The extra key is spelled "premission"; PrivacyDataView must read that exact key.
            intent1.putExtra("premission", "android.permission.READ_CONTACTS");
            // titleId carries a string resource id for the detail screen's heading.
            intent1.putExtra("titleId", R.string.contact_label);
            privacyView.startActivity(intent1);
        } else if (i == 2) {
            Intent intent2 = new Intent(privacyView.context, PrivacyDataView.class);
            intent2.putExtra("premission", "android.permission.READ_PHONE_STATE");
            intent2.putExtra("titleId", R.string.phone_state_label);
            privacyView.startActivity(intent2);
        } else if (i == 3) {
            Intent intent3 = new Intent(privacyView.context, PrivacyDataView.class);
            intent3.putExtra("premission", "android.permission.RECEIVE_SMS");
            intent3.putExtra("titleId", R.string.reciev_sms_label);
            privacyView.startActivity(intent3);
        } else if (i == 4) {
            Intent intent4 = new Intent(privacyView.context, PrivacyDataView.class);
            // Not every value is a full permission name; "LOCATION", "CALL_", "SEND_SMS" and
            // similar are shorter keys, matched as substrings by AvUtils.getAppsWithPermission.
            intent4.putExtra("premission", "LOCATION");
            intent4.putExtra("titleId", R.string.location_label);
            privacyView.startActivity(intent4);
        } else if (i == 5) {
            Intent intent5 = new Intent(privacyView.context, PrivacyDataView.class);
            intent5.putExtra("premission", "android.permission.GET_ACCOUNTS");
            intent5.putExtra("titleId", R.string.account_label);
            privacyView.startActivity(intent5);
        } else if (i == 6) {
            Intent intent6 = new Intent(privacyView.context, PrivacyDataView.class);
            intent6.putExtra("premission", "CALL_");
            intent6.putExtra("titleId", R.string.call_phone_label);
            privacyView.startActivity(intent6);
        } else if (i == 7) {
            Intent intent7 = new Intent(privacyView.context, PrivacyDataView.class);
            intent7.putExtra("premission", "SEND_SMS");
            intent7.putExtra("titleId", R.string.send_sms_label);
            privacyView.startActivity(intent7);
        } else if (i == 8) {
            Intent intent8 = new Intent(privacyView.context, PrivacyDataView.class);
            intent8.putExtra("premission", "READ_HISTORY_BOOKMARKS");
            intent8.putExtra("titleId", R.string.browser_label);
            privacyView.startActivity(intent8);
        } else if (i == 9) {
            Intent intent9 = new Intent(privacyView.context, PrivacyDataView.class);
            intent9.putExtra("premission", "SETTINGS");
            intent9.putExtra("titleId", R.string.premission_settings_label);
            privacyView.startActivity(intent9);
        } else if (i == 10) {
            Intent intent10 = new Intent(privacyView.context, PrivacyDataView.class);
            intent10.putExtra("premission", "android.permission.CHANGE_NETWORK_STATE");
            intent10.putExtra("titleId", R.string.premission_connectivity_label);
            privacyView.startActivity(intent10);
        } else if (i == 11) {
            Intent intent11 = new Intent(privacyView.context, PrivacyDataView.class);
            // Positions beyond 11 fall through and open nothing.
            intent11.putExtra("premission", "permission.INSTALL_SHORTCUT");
            intent11.putExtra("titleId", R.string.premission_shortcut_label);
            privacyView.startActivity(intent11);
        }
    }

    final PrivacyView privacyView;
}

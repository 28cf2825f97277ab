/*
 * Opens the system settings page of the app in the tapped row, looking its package name up by
 * position in privacyDataView.permissions, so that list must keep the adapter's order.
 */
package org.solvivan.av.view;

import android.view.View;
import android.widget.AdapterView;

import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

public final class PrivacyDataItemClickListener implements android.widget.AdapterView.OnItemClickListener {


    public PrivacyDataItemClickListener(PrivacyDataView privacydataview) {
        privacyDataView = privacydataview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        AppListItem applistitem = (AppListItem) privacyDataView.permissions.get(i);
        AvUtils.openAppSettings(privacyDataView.context, applistitem.packageName);
    }

    final PrivacyDataView privacyDataView;
}

/*
 * Opens the system settings page of the app in a tapped process row, looking up its package name
 * by position in processView.items, which must therefore follow the adapter's order.
 */
package org.solvivan.av.view;

import android.view.View;
import android.widget.AdapterView;

import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

public final class ProcessItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    public ProcessItemClickListener(PorcessView processview)
    {
        processView = processview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        AppListItem applistitem = (AppListItem)processView.items.get(i);
        AvUtils.openAppSettings(processView.context, applistitem.packageName);
    }

    final PorcessView processView;
}

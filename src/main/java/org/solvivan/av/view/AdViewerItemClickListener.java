package org.solvivan.av.view;

import android.view.View;
import android.widget.AdapterView;

import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

/**
 * A tap on a row opens the system settings of the app whose package is held in that row's
 * packageName.
 */
public final class AdViewerItemClickListener implements AdapterView.OnItemClickListener {

    private final AdViewerView viewer;

    public AdViewerItemClickListener(final AdViewerView view) {
        viewer = view;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long itemId) {
        AvUtils.openAppSettings(viewer.context, ((AppListItem)viewer.apps.get(position)).packageName);
    }
}

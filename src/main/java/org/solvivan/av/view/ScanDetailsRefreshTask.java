/*
 * Reloads the detail items, updates the notification, and closes the details screen once no items
 * remain.
 */
package org.solvivan.av.view;

final class ScanDetailsRefreshTask implements Runnable {

    ScanDetailsRefreshTask(ScanDetailsView scandetailsview) {
        scanDetailsView = scandetailsview;
    }

    public final void run() {
        scanDetailsView.loadItems();
        ScanDetailsView.updateNotification(scanDetailsView);
        if (scanDetailsView.items.size() == 0) scanDetailsView.finish();
    }

    final ScanDetailsView scanDetailsView;
}

/*
 * Computes permission category counts on a background thread into the shared
 * AvUtils.permissionCounts cache, then posts the view's refresh task to its handler.
 */
package org.solvivan.av.view;

import org.solvivan.av.util.AvUtils;

final class PrivacyLoadThread extends Thread {

    PrivacyLoadThread(PrivacyView privacyview) {
        super();
        privacyView = privacyview;
    }

    public final void run() {
        // The cache is reused unless it is null or isNewApp is set; when it is reused, nothing is
        // posted.
        if (AvUtils.permissionCounts == null || privacyView.isNewApp) {
            AvUtils.permissionCounts = AvUtils.countPermissionCategories(privacyView.context);
            privacyView.handler.post(privacyView.refreshTask);
        }
    }

    final PrivacyView privacyView;
}

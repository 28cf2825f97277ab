/*
 * Runs privacyView.loadItems when posted, printing any exception instead of letting it escape into
 * the handler's thread.
 */
package org.solvivan.av.view;

final class PrivacyRefreshTask implements Runnable {

    PrivacyRefreshTask(PrivacyView privacyview) {
        privacyView = privacyview;
    }

    public final void run() {
        try {
            privacyView.loadItems();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    final PrivacyView privacyView;
}

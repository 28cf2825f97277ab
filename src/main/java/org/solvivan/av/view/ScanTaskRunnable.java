/*
 * Calls refreshList on the scan view when run, for posting to a handler.
 */
package org.solvivan.av.view;

final class ScanTaskRunnable implements Runnable {

    ScanTaskRunnable(ScanView scanview) {
        scanView = scanview;
    }

    public final void run() {
        scanView.refreshList();
    }

    final ScanView scanView;
}

/*
 * Calls loadQuarantine on the quarantine view when run, suited to posting on a handler.
 */
package org.solvivan.av.view;

final class QManagerRefreshTask implements Runnable {

    QManagerRefreshTask(QManagerView qmanagerview) {
        qManagerView = qmanagerview;
    }

    public final void run() {
        qManagerView.loadQuarantine();
    }

    final QManagerView qManagerView;
}

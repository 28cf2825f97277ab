/*
 * Redraws the update screen's list by calling showUpdateList wherever it is posted to run.
 */
package org.solvivan.av.view;

final class UpdateRefreshRunnable implements java.lang.Runnable {

    private final UpdateActivity activity;

    UpdateRefreshRunnable(final UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showUpdateList();
    }
}

/*
 * Calls ReportSuspiciousView.showApps for its view when run, silently ignoring any exception it
 * throws.
 */
package org.solvivan.av.view;

final class ReportRefreshTask implements Runnable {

    ReportRefreshTask(ReportSuspiciousView reportsuspiciousview) {
        reportView = reportsuspiciousview;
    }

    public final void run() {
        try {
            ReportSuspiciousView.showApps(reportView);
        } catch (Exception exception) {
        }
    }

    final ReportSuspiciousView reportView;
}

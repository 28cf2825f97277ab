/*
 * Passes the index of the option chosen in the dialog straight to the report view's sendReport.
 */
package org.solvivan.av.view;

import android.content.DialogInterface;

final class ReportSelectListener implements DialogInterface.OnClickListener {

    ReportSelectListener(ReportSuspiciousView reportsuspiciousview) {
        reportView = reportsuspiciousview;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        reportView.sendReport(i);
    }

    final ReportSuspiciousView reportView;
}

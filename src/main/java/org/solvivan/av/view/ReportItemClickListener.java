package org.solvivan.av.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Records the selected row and asks which kind of report to send.
 */
public final class ReportItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    public ReportItemClickListener(ReportSuspiciousView reportsuspiciousview) {
        reportView = reportsuspiciousview;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        reportView.selectedIndex = i;
        ReportSuspiciousView.showModeDialog(reportView);
    }

    final ReportSuspiciousView reportView;
}

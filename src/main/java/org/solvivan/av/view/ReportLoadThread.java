/*
 * Loads the installed apps on a background thread, sorts them by name with ReportNameComparator
 * and posts the view's load task to its handler.
 */
package org.solvivan.av.view;

import android.app.ProgressDialog;

import java.util.Collections;

import org.solvivan.av.util.AvUtils;

final class ReportLoadThread extends Thread {

    ReportLoadThread(ReportSuspiciousView reportsuspiciousview, ProgressDialog progressdialog) {
        super();
        reportView = reportsuspiciousview;
        progressDialog = progressdialog;
    }

    public final void run() {
        try {
            // Any exception is swallowed: if loading throws, installedApps keeps its earlier
            // value, and if only sorting throws, it holds the unsorted list.
            reportView.installedApps = AvUtils.getInstalledApps(reportView.context, false);
            Collections.sort(reportView.installedApps, new ReportNameComparator(reportView));
        } catch (Exception exception) {
        }
        // The dialog is dismissed and the load task posted after a failure too.
        progressDialog.dismiss();
        reportView.handler.post(reportView.loadTask);
    }

    final ReportSuspiciousView reportView;
    final ProgressDialog progressDialog;
}

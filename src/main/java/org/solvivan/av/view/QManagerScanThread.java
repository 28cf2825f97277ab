/*
 * Applies the per-entry choices in the quarantine list on a background thread: entries marked 1
 * are deleted and entries marked 2 are restored, then the progress dialog is dismissed and the
 * view's refresh task is posted. Restored entries that carry a package are handed to the APK
 * installer, while for the others the quarantined copy is removed once the restore returns a path.
 */
package org.solvivan.av.view;

import android.app.ProgressDialog;

import java.io.File;

import org.solvivan.av.adapter.QManagerEntry;
import org.solvivan.av.util.AvUtils;

final class QManagerScanThread extends Thread {

    QManagerScanThread(QManagerView qmanagerview, ProgressDialog progressdialog) {
        super();
        qManagerView = qmanagerview;
        progressDialog = progressdialog;
    }

    public final void run() {
        for (int i = 0; i < qManagerView.quarantineFiles.size(); i++) {
            QManagerEntry qmanagerentry = (QManagerEntry) qManagerView.quarantineFiles.get(i);
            // Selection 0 leaves the entry untouched, 1 deletes it, and 2 restores it.
            if (qmanagerentry.selection != 0) if (qmanagerentry.selection == 1) {
                AvUtils.deleteFile(qmanagerentry.path);
            } else if (qmanagerentry.selection == 2) if (qmanagerentry.hasPackage != 0) {
                // These three view fields are overwritten for each package entry, so after the
                // loop they describe the last one restored.
                qManagerView.pendingPackageName = qmanagerentry.packageName;
                qManagerView.quarantinedFilePath = qmanagerentry.path;
                qManagerView.restoredFilePath = AvUtils.restoreQuarantineFile(qManagerView.context, qmanagerentry.path);
                // A null restore path means the restore failed, and then the installer is not
                // opened.
                if (qManagerView.restoredFilePath != null) AvUtils.openApkInstaller(qManagerView.context, qManagerView.restoredFilePath);
            } else {
                String restoredPath = AvUtils.restoreQuarantineFile(qManagerView.context, qmanagerentry.path);
                if (restoredPath != null) {
                    // Without a package, the quarantined copy is deleted only after a successful
                    // restore.
                    File file = new File(qmanagerentry.path);
                    if (file.exists()) file.delete();
                }
            }
        }

        try {
            // Dismiss failures are ignored so that the refresh task is still posted.
            progressDialog.dismiss();
        } catch (Exception ex) {
        }
        qManagerView.handler.post(qManagerView.refreshTask);
    }

    final QManagerView qManagerView;
    final ProgressDialog progressDialog;
}

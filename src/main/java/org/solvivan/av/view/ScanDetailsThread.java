/*
 * Carries out the action chosen for each detected item on a background thread, then dismisses the
 * progress dialog and posts the view's refresh task. scanDetailsView.moveState records how far
 * processing got and is advanced on the view itself, so a later run resumes after the entries
 * already handled. Package rows are not removed right after an uninstall prompt; the first loop of
 * a later run removes them once the package is gone.
 */
package org.solvivan.av.view;

import android.app.ProgressDialog;

import java.io.File;

import org.solvivan.antivirus.ErrorLog;
import org.solvivan.av.adapter.DetailEntry;
import org.solvivan.av.util.AvUtils;

final class ScanDetailsThread extends Thread {

    ScanDetailsThread(ScanDetailsView scandetailsview, ProgressDialog progressdialog) {
        super();
        scanDetailsView = scandetailsview;
        progressDialog = progressdialog;
    }

    public final void run() {
        // Items handled earlier: drop the rows of apps that are no longer installed
        for (int i = 0; i < scanDetailsView.moveState && i < scanDetailsView.items.size() - 1; i++) {
            DetailEntry detailentry = (DetailEntry) scanDetailsView.items.get(i);
            // Type 1 is a package entry; its detection row is removed once it is no longer
            // installed.
            if (detailentry.type == 1 && !AvUtils.isPackageInstalledNonSystem(scanDetailsView.context, detailentry.hash)) scanDetailsView.database.deleteByPath("detected", detailentry.path);
        }

        DetailEntry entry;
        // The counter lives on the view, so progress outlasts this thread.
        for (; scanDetailsView.moveState < scanDetailsView.items.size() - 1; scanDetailsView.moveState = 1 + scanDetailsView.moveState) {
            entry = (DetailEntry) scanDetailsView.items.get(scanDetailsView.moveState);
            // Action 1 ignores (whitelists) the path, 0 deletes or uninstalls, and 2 quarantines.
            if (entry.action == 1) {
                scanDetailsView.database.whitelistDetection(entry.path);
            } else if (entry.action == 0) {
                if (entry.type == 0) {
                    if (scanDetailsView.moveRequested) {
                        ErrorLog.logError();
                    }
                    // Type 0 is a file; its detection row is removed only after a successful delete.
                    if (!AvUtils.deleteFile(entry.path)) {
                        ErrorLog.logError();
                    } else {
                        scanDetailsView.database.deleteByPath("detected", entry.path);
                    }
                } else if (entry.type == 1) {
                    if (AvUtils.isPackageInstalledNonSystem(scanDetailsView.context, entry.hash)) {
                        // The progress dialog is dismissed before the uninstall prompt opens and
                        // may be dismissed again at the end; each of these calls swallows errors.
                        if (progressDialog != null) try {
                            progressDialog.dismiss();
                        } catch (Exception exception1) {
                        }
                        AvUtils.uninstallApp(scanDetailsView.context, entry.hash);
                    } else {
                        scanDetailsView.database.deleteByPath("detected", entry.path);
                    }
                } else if (entry.type == 3) {
                    // Type 3 has no file or package step: deleting it only removes its row.
                    scanDetailsView.database.deleteByPath("detected", entry.path);
                }
            } else if (entry.action == 2) {
                if (entry.type == 0) {
                    // The original file and its row are removed only after quarantineFile returns
                    // a non-null result.
                    if (AvUtils.quarantineFile(scanDetailsView.context, entry.path, entry.detection, null) != null) {
                        scanDetailsView.database.deleteByPath("detected", entry.path);
                        File file1 = new File(entry.path);
                        if (file1.exists()) file1.delete();
                    }
                } else if (entry.type == 1) {
                    if (AvUtils.isPackageInstalledNonSystem(scanDetailsView.context, entry.hash)) {
                        // Quarantine a temporary copy of the package, then uninstall it
                        File file = new File(entry.path);
                        String tmpPath;
                        // If no external tmp directory is available or the copy fails, nothing is
                        // quarantined or uninstalled and the row stays.
                        String tmpDir = AvUtils.getExternalSubdir(scanDetailsView.context, "tmp");
                        if (tmpDir != null) {
                            tmpPath = tmpDir + "/" + file.getName();
                            if (AvUtils.copyFileTo(entry.path, tmpPath)) {
                                if (AvUtils.quarantineFile(scanDetailsView.context, tmpPath, entry.detection, entry.hash) != null) {
                                    if (progressDialog != null) try {
                                        progressDialog.dismiss();
                                    } catch (Exception exception) {
                                    }
                                    AvUtils.uninstallApp(scanDetailsView.context, entry.hash);
                                }
                                // The temporary copy is deleted whether or not quarantining it
                                // succeeded.
                                File f = new File(tmpPath);
                                if (f.exists()) f.delete();
                            }
                        }
                    } else {
                        // A package that is already gone needs no quarantine, so only its row is
                        // removed.
                        scanDetailsView.database.deleteByPath("detected", entry.path);
                    }
                }
            }
        }

        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception exception2) {
        }
        scanDetailsView.handler.post(scanDetailsView.refreshTask);
    }

    final ScanDetailsView scanDetailsView;
    final ProgressDialog progressDialog;
}

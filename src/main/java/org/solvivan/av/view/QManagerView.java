/*
 * Lists the files in the external "quarantine" folder and acts on them. scanQuarantine reads each
 * file's header with AvUtils.parseQuarantineHeader, deletes files whose header can't be read, and
 * turns the rest into QManagerEntry objects. loadQuarantine adds a trailing entry of view type 1
 * and installs a QuarantineAdapter; onCreate closes the activity if nothing was found. When a
 * request with code 1 returns and pendingPackageName is an installed non-system package, its
 * "detected" record and both pending files are deleted and the list is rebuilt. The apply button
 * starts a QManagerScanThread with a progress dialog.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.RuleInfo;
import org.solvivan.av.adapter.QManagerEntry;
import org.solvivan.av.adapter.QuarantineAdapter;
import org.solvivan.av.util.AvUtils;

public class QManagerView extends Activity implements View.OnClickListener {
    private static final String TAG = QManagerView.class.getSimpleName();
    List quarantineFiles;
    Context context;
    Handler handler = new Handler();
    /**
     * These four values are read only in onActivityResult, so they must be set before a request
     * with code 1 returns.
     */
    String pendingPackageName = null;
    String pendingKeyName = "";
    String restoredFilePath = null;
    String quarantinedFilePath = null;
    private FileFilter fileFilter = null;

    private org.solvivan.antivirus.ScanDatabase database;
    Runnable refreshTask = new QManagerRefreshTask(QManagerView.this);


    private List scanQuarantine(File dirFile) {
        // listFiles returns null when the folder is missing or can't be read, and then an empty
        // list is returned.
        File[] files = dirFile.listFiles(fileFilter);
        List desc = new ArrayList();

        if (files != null) {
            for (File file1 : files) {
                if (file1 != null) {
                    QManagerEntry entry = new QManagerEntry();
                    RuleInfo ri = AvUtils.parseQuarantineHeader(file1.getAbsolutePath());
                    // A file whose header can't be parsed is deleted and gets no entry.
                    if (ri == null) {
                        if (file1.exists()) file1.delete();
                        continue;
                    }
                    // When flags is 0 the row is labelled by the file name; otherwise the header
                    // text is used as the app name.
                    if (ri.flags == 0)
                        entry.summary = file1.getName();
                    else
                        entry.appName = ri.text;

                    entry.detection = ri.label;
                    entry.packageName = ri.text;
                    entry.hasPackage = ri.flags;
                    entry.path = file1.getAbsolutePath();
                    desc.add(entry);
                }

            }
        }

        return desc;
    }


    final void loadQuarantine() {
        String dir = AvUtils.getExternalSubdir(this, "quarantine");
        // When no folder path is available, quarantineFiles stays as it was and the list is not
        // touched.
        if (dir != null) {
            quarantineFiles = scanQuarantine(new File(dir));
            // The trailing entry is added only when at least one file was found, so an empty
            // folder gives an empty list and onCreate closes the activity.
            if (quarantineFiles.size() > 0) {
                // trailing entry shown below the quarantined files
                QManagerEntry entry = new QManagerEntry();
                entry.viewType = 1;
                quarantineFiles.add(entry);
            }
            QuarantineAdapter adapter = new QuarantineAdapter(QManagerView.this, quarantineFiles);
            ListView lv = (ListView) findViewById(R.id.listViewQM);
            lv.setAdapter(adapter);
        }

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 is handled, and the result code is not checked; nothing is deleted
        // unless the package is installed.
        if (requestCode == 1 && AvUtils.isPackageInstalledNonSystem(this, pendingPackageName)) {

            database.deleteByPath("detected", pendingKeyName);
            File f = new File(restoredFilePath);
            if (f.exists())
                f.delete();

            f = new File(quarantinedFilePath);
            if (f.exists())
                f.delete();

            // Rebuilds the list so the removed entry disappears.
            loadQuarantine();
        }

    }


    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageButtonApply: {
                final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.working), getString(R.string.please_wait), true);
                QManagerScanThread thread = new QManagerScanThread(QManagerView.this, progress);
                thread.start();

            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qm_view);
        context = this;
        database = new org.solvivan.antivirus.ScanDatabase(context);
        fileFilter = new WgqFileFilter(QManagerView.this);
        loadQuarantine();
        // A missing folder (null list) or one with no readable files closes the activity right
        // away.
        if (quarantineFiles == null || quarantineFiles.size() == 0) finish();
    }


}

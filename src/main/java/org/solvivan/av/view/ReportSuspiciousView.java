/*
 * Lists the installed apps and builds an email report about the one the user picks, with a copy of
 * its package file attached when possible. Each onResume shows a progress dialog and starts a
 * loader thread. showApps turns the AppInfo records in installedApps into AppListItem rows and
 * sets them on the list view. sendReport reads the row at selectedIndex and a report type that
 * indexes subjects. It fills a share intent with app details and JSON package and device data,
 * then attaches the copied file or, if the copy fails, the file's hash.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONValue;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AppInfo;
import org.solvivan.av.util.AvUtils;

public class ReportSuspiciousView extends Activity {
    /**
     * English subject lines indexed by report type, in the same order as the localized menuItems
     * shown in the mode dialog.
     */
    String[] subjects;
    Handler handler = new Handler();
    String[] menuItems;
    ListView listView;
    /**
     * Index into apps read by sendReport; it must be within the current list or the get throws.
     */
    int selectedIndex;
    Context context;
    /**
     * AppListItem rows built by showApps in the same order as installedApps, so list positions map
     * directly to entries here.
     */
    List apps;
    List installedApps;
    Runnable loadTask = new ReportRefreshTask(this);

    // Builds the list items from the loaded records and shows them in the list view.
    static void showApps(ReportSuspiciousView view) {
        // When no records have been loaded yet, nothing changes and any previous adapter stays in
        // place.
        if (view.installedApps != null) {
            view.apps = new ArrayList<>();
            for (AppInfo record : (List<AppInfo>) view.installedApps) {
                AppListItem item = new AppListItem();
                item.title = record.name;
                item.packageName = record.packageName;
                item.subtitle = record.versionName;
                item.detail = record.sourceDir;
                // Every row starts unchecked with state 0, whatever was selected before a reload.
                item.checked = false;
                item.icon = record.icon;
                item.state = 0;
                view.apps.add(item);
            }
            // A fresh adapter is built on each call, replacing the previous one along with its
            // rows.
            ItemAdapter adapter = new ItemAdapter(view, view.apps);
            view.listView.setAdapter(adapter);
        }
    }

    static void showModeDialog(ReportSuspiciousView view) {
        new AlertDialog.Builder(view).setItems(view.menuItems, new ReportSelectListener(view))
                .setTitle(view.getString(R.string.select_mode)).show();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        menuItems = new String[]{getString(R.string.report_suspicious),
                getString(R.string.report_falseposetive),
                getString(R.string.report_malware)};
        subjects = new String[]{
                "Report suspicious App",
                "Report false positive detection",
                "Report malware",
        };

        // The list view inside this layout is looked up in onResume, not here, because onPause
        // drops the reference.
        setContentView(R.layout.settings);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.report_menu, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
                helpDialog.setTitle(getString(R.string.report_suspicious));
                helpDialog.setMessage(R.string.report_help);
                helpDialog.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public final void sendReport(int type) {
        AppListItem app = (AppListItem) apps.get(selectedIndex);
        String destFile = "";
        String path = "";
        String sourceFile = "";

        // With no external report directory, the method returns without building or sending
        // anything.
        String directory = AvUtils.getExternalSubdir(context, "report");


        if (directory != null) {
            File reportDir = new File(directory);
            // Clears files from earlier reports so the directory holds only the copy made for this
            // one.
            AvUtils.deleteFilesIn(reportDir);
            // Source and destination are set only when the directory exists after clearing;
            // otherwise both stay empty.
            if (reportDir.exists()) {
                sourceFile = app.detail;
                File inputFile = new File(sourceFile);

                path = reportDir + "/";
                // The copy keeps the source's file name; for example, /data/app/a.apk becomes
                // <reportDir>/a.apk.
                destFile = path + inputFile.getName();
            }


            ScanDatabase prefs = new ScanDatabase(context);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/html");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            // The stored vdf_version text is joined straight onto the subject with no separator.
            String subject = subjects[type] + "" + prefs.getAppInfoText("vdf_version");
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            String body = "";
            body += "AppName: " + app.title + "\n";
            body += "PackageName: " + app.packageName + "\n";
            body += "versionName: " + app.subtitle + "\n";
            body += "sourceDir: " + app.detail + "\n";

            // The body gets a two-element JSON array: the package details, then the phone info
            // list of language code, vdf version, hashed device id, app name and this app's
            // version name.
            JSONArray jsonData = new JSONArray();
            JSONArray appinfo = AvUtils.getPackageDetails(context, app.packageName);
            JSONArray phoneInfo = new JSONArray();
            phoneInfo.add(AvUtils.getLanguageCode(context));
            phoneInfo.add(prefs.getAppInfoText("vdf_version"));
            // Only a hash of the device id goes into the report.
            phoneInfo.add(AvUtils.hashString(AvUtils.getDeviceId(context))); //deviceId
            ErrorLog.getInstance();
            phoneInfo.add(getString(R.string.app_name));
            try {
                PackageManager manager = this.getPackageManager();
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                phoneInfo.add(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLog.logError();
            }

            jsonData.add(appinfo);
            jsonData.add(phoneInfo);
            StringWriter writer = new StringWriter();
            try {
                JSONValue.writeJSONString(jsonData, writer);
                body += writer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (AvUtils.copyFileTo(sourceFile, destFile)) {
                Uri uri = Uri.parse("file://" + new File(destFile).getAbsolutePath());
                i.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                body += "" + AvUtils.hashFile(sourceFile);
                body += "\ncan't load apk!";
            }

            i.putExtra(Intent.EXTRA_TEXT, body);
            // The chooser lets the user pick which app sends the message.
            startActivity(Intent.createChooser(i, "Send Email"));
        }
    }

    protected void onPause() {
        super.onPause();
        // Detaching the adapter and nulling the field forces onResume to look up the view and
        // listener again.
        listView.setAdapter(null);
        listView = null;
    }

    protected void onResume() {
        super.onResume();
        if (listView == null) {
            listView = (ListView) this.findViewById(R.id.listViewSettings);
            listView.setOnItemClickListener(new ReportItemClickListener(this));
        }

        // Each resume reloads the app list behind an indeterminate progress dialog, which is
        // handed to the loader thread.
        ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.working), getString(R.string.reading_apps), true);
        new ReportLoadThread(this, dialog).start();

    }

}

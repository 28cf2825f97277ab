package org.solvivan.av.view;

import android.app.ProgressDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.util.ArrayList;

import org.solvivan.antivirus.Engine;
import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.util.AvUtils;

final class UpdateCheckThread extends Thread {

    private final ProgressDialog progressDialog;

    private final UpdateActivity activity;

    UpdateCheckThread(final UpdateActivity activity, final ProgressDialog dialog) {
        this.activity = activity;
        progressDialog = dialog;
    }

    @Override
    public final void run() {
        if (activity.vdfVersion == null || activity.vdfVersion.length() == 0
                || activity.vdfVersion.compareTo("1.0.0.1") == 0) {
            UpdateActivity.engine = Engine.getInstance(activity.context);
            final int executeValue = UpdateActivity.engine.init(false);
            // Only a result of 0 from init leads to reading and saving the versions; any other
            // value keeps the old ones.
            if (executeValue == 0) {
                activity.signature = UpdateActivity.engine.getVersion();
                activity.vdfVersion = UpdateActivity.engine.getVDFVersion();
                UpdateActivity.engine.releaseDelayed();
                activity.prefs.updateAppInfoText("vdf_version", activity.vdfVersion);
                AvUtils.setEngine(activity.context, activity.signature);
            }
        }
        
        activity.updateItems = new ArrayList<AppListItem>();
        final AppListItem item0 = new AppListItem();
        item0.title = activity.getString(R.string.vdf_version);
        item0.subtitle = activity.getString(R.string.engine_version);
        item0.detail = activity.getString(R.string.last_update);
        item0.text4 = activity.getString(R.string.expire_date);
        item0.value1 = activity.vdfVersion;
        item0.value2 = activity.signature;
        // Dates of 10 or less show as "---" instead of a formatted date, so an unset 0 shows
        // "---".
        if (activity.lastUpdate > 10)
            item0.value3 = DateFormat.format("dd.MM.yyyy ", activity.lastUpdate).toString();
        else
            item0.value3 = "---";

        if (activity.expireDate > 10)
            item0.value4 = DateFormat.format("dd.MM.yyyy ", activity.expireDate).toString();
        else
            item0.value4 = "---";
        item0.type = 7;
        activity.updateItems.add(item0);

        final AppListItem item1 = new AppListItem();
        item1.title = "";
        item1.value1 = "";
        item1.type = 8;
        activity.updateItems.add(item1);

        final AppListItem item2 = new AppListItem();
        item2.progress = 0;
        item2.type = 9;
        // The progress row starts hidden.
        item2.visibility = View.INVISIBLE;
        activity.updateItems.add(item2);
        // Dismiss failures are swallowed so the refresh below still gets posted.
        try {
            progressDialog.dismiss();
        } catch (final Exception e) {
        }
        // The list is drawn by refreshTask on the handler's thread, since views may not be touched
        // from this thread.
        activity.handler.post(activity.refreshTask);
    }
}

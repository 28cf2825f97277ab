/*
 * Lists the apps that hold one permission, which is named by the "premission" intent extra. Each
 * time window focus changes, it sets the title from the "titleId" extra, asks
 * AvUtils.getAppsWithPermission for the apps and installs a new ItemAdapter with a click listener.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.av.util.AvUtils;

public class PrivacyDataView extends Activity {
    List permissions;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_settings);
        context = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs when focus is lost as well as gained, so the list is rebuilt on each change.
        super.onWindowFocusChanged(hasFocus);

        String premission = getIntent().getStringExtra("premission");
        // Uses the generic privacy title when the caller sends no titleId.
        int titleId = getIntent().getIntExtra("titleId", R.string.privacy);
        setTitle(titleId);


        permissions = AvUtils.getAppsWithPermission(context, premission);

        ItemAdapter adapter = new ItemAdapter(PrivacyDataView.this, permissions);

        ListView lv = (ListView) findViewById(R.id.listViewSacnSettings);

        lv.setOnItemClickListener(new PrivacyDataItemClickListener(PrivacyDataView.this));

        lv.setAdapter(adapter);

    }


}

/*
 * Shows four scan options as checkable rows and saves each change the user makes. onCreate loads
 * the starting states from the private "settings" preferences and from ScanDatabase.
 * onCheckedChanged finds the row through the button's tag and always updates its checked flag.
 * Changes are persisted only while the button is pressed. The first two options are written both
 * to preferences and to the database, the others only to the database.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class ScanSettingsView extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = ScanSettingsView.class.getSimpleName();
    private List items;
    private ScanDatabase database;
    private ListView listView;
    private SharedPreferences preferences = null;
    private boolean winAutorun = false;
    private boolean archives = false;
    private boolean adware = false;

    public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
        ScanSettingsItem item = (ScanSettingsItem) compoundButton.getTag();
        // A button without a row tag is ignored.
        if (item == null)
            return;
        switch (compoundButton.getId()) {
            default:
                return;
            case R.id.settings_checkBox:
                item.checked = flag;
                // Only user presses are saved; changes made while the button is not pressed, such
                // as setChecked calls, just update the row.
                if (compoundButton.isPressed()) {
                    // settingId doubles as the index into items, which holds because onCreate adds
                    // rows in settingId order 0 to 3.
                    int itemId = item.settingId;
                    SharedPreferences.Editor editor = preferences.edit();
                    if (itemId == 0) {
                        editor.putBoolean("win_autorun", ((ScanSettingsItem) (items.get(itemId))).checked);
                        database.updateAppInfoFlag("win_autorun", ((ScanSettingsItem) (items.get(itemId))).checked);
                    } else if (itemId == 1) {
                        // The preference key is "archives" but the database flag is
                        // "scan_archives".
                        editor.putBoolean("archives", ((ScanSettingsItem) (items.get(itemId))).checked);
                        database.updateAppInfoFlag("scan_archives", ((ScanSettingsItem) (items.get(itemId))).checked);
                    } else if (itemId == 2) {
                        // The adware option is kept only in the database; onCreate reads it back
                        // with isAppInfoEnabled.
                        database.updateAppInfoFlag("adware", ((ScanSettingsItem) (items.get(itemId))).checked);
                    } else if (itemId == 3) {
                        database.updateAppInfoFlag("", ((ScanSettingsItem) (items.get(itemId))).checked);
                    }
                    // Commits synchronously, even for options 2 and 3, which put nothing into the
                    // editor.
                    editor.commit();
                }
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_settings);
        database = new ScanDatabase(this);
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        // Both preference values default to false when the key has never been saved.
        winAutorun = preferences.getBoolean("win_autorun", winAutorun);
        archives = preferences.getBoolean("archives", archives);
        adware = database.isAppInfoEnabled("adware");
        listView = (ListView) findViewById(R.id.listViewSacnSettings);
        items = new ArrayList();
        ScanSettingsItem item = new ScanSettingsItem((byte) 0);
        item.settingId = 0;
        item.text = getString(R.string.win_autorun);
        item.iconRes = R.drawable.file_autorun;
        item.checked = winAutorun;
        items.add(item);
        ScanSettingsItem item2 = new ScanSettingsItem((byte) 0);
        item2.settingId = 1;
        item2.text = getString(R.string.archives);
        item2.iconRes = R.drawable.file_icon_zip;
        item2.checked = archives;
        items.add(item2);
        ScanSettingsItem item3 = new ScanSettingsItem((byte) 0);
        item3.settingId = 2;
        item3.text = getString(R.string.adware);
        item3.iconRes = R.drawable.privacy_adware;
        item3.checked = adware;
        items.add(item3);

        ScanSettingsItem item4 = new ScanSettingsItem((byte) 0);
        item4.settingId = 3;
        item4.text = getString(R.string.spr);
        item4.iconRes = R.drawable.spy;
        item4.checked = adware;
        items.add(item4);
        LayoutInflater inflater = getLayoutInflater();
        ScanSettingsAdapter adapter = new ScanSettingsAdapter(this, this, items, inflater, items);
        listView.setAdapter(adapter);
    }


}

/*
 * Lists apps with a receiver for the boot-completed broadcast so the user can tick the ones to
 * block. onCreate queries those receivers, drops entries whose APK path contains the system
 * directory or one of two excluded package names (one of them this app's), and ticks rows already
 * in the stored map. It then sorts the rows and shows them through ItemAdapter. saveChanges writes
 * every row back to ScanDatabase, and it runs on the first Back press and when instance state is
 * saved.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.solvivan.av.adapter.AppListItem;
import org.solvivan.av.adapter.ItemAdapter;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class AutorunBlockerView extends Activity {

	/**
	 * Raw list of AppListItem rows; saveChanges reads each row's checked flag from this same list.
	 */
	List receivers;
	private ScanDatabase blockStore;
	private Context context;
	private static final String tag = AutorunBlockerView.class.getSimpleName();

	/**
	 * Keyed by package name; a non-null value ticks that row.
	 */
	HashMap blockedPackages = null;
	
	private void saveChanges() {
		
		// Each row is visited on every save: ticked rows go to addDetectedPath with title and
		// package, and unticked ones to deleteByPath on "detected".
		for (int i=0; i < receivers.size(); i++) {
			if (((AppListItem)receivers.get(i)).checked) {
				blockStore.addDetectedPath(((AppListItem)receivers.get(i)).title, ((AppListItem)receivers.get(i)).packageName);
			} else {
				blockStore.deleteByPath("detected", ((AppListItem)receivers.get(i)).packageName);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_settings);
		context = this;
		blockStore = new ScanDatabase(context);
		
		blockedPackages = blockStore.loadIgnoredPaths();
		
		receivers = new ArrayList();
		Intent i = new Intent(Intent.ACTION_BOOT_COMPLETED);
		
		PackageManager pm = getPackageManager();
		// One ResolveInfo comes back per matching receiver, so an app with two boot receivers
		// gives two rows.
		List broadcastReceivers = pm.queryBroadcastReceivers(i, 0);
		
		AppListItem receiver = null;
		
		for (Iterator it = broadcastReceivers.iterator(); it.hasNext();) {
			ResolveInfo obj = (ResolveInfo) it.next();
			String apkPath = obj.activityInfo.applicationInfo.publicSourceDir;
			// Skip system apps, Google apps and this app itself
			if (apkPath.indexOf("/system/") == -1
					&& apkPath.indexOf("com.google.android") == -1
					&& apkPath.indexOf("org.solvivan.av") == -1) {

				
				ApplicationInfo app = null;
				try {
					app = getPackageManager().getApplicationInfo(
							obj.activityInfo.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
				}
				
				// If the lookup fails, the package name is used as the title.
				String appName = (app != null ? (String) pm.getApplicationLabel(app)
						: obj.activityInfo.packageName);
				
				receiver = new AppListItem();
				receiver.title = appName;
				receiver.packageName = obj.activityInfo.packageName;
				receiver.icon = obj.activityInfo.loadIcon(getPackageManager());
				receiver.checkable = true;
				

				if (blockedPackages != null && blockedPackages.get(receiver.packageName) != null)
					receiver.checked = true;
				
				receivers.add(receiver);
			}
			
		}
		
		Collections.sort(receivers, new AutorunItemComparator(this));

		ItemAdapter listItemAdapter = new ItemAdapter(this, receivers);
		ListView listView = (ListView) findViewById(R.id.listViewSacnSettings);
		listView.setAdapter(listItemAdapter);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the save to the first Back event, not the repeats while the
		// key is held; the key still goes to super afterward.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			saveChanges();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSaveInstanceState(Bundle savedState) {
		// Saves the block choices here rather than storing any view state.
		saveChanges();
	}
}

/*
 * Service that starts an update, showing notification 12350, which UpdateCallback removes once the
 * update manager reports it is done.
 */
package org.solvivan.antivirus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.solvivan.av.util.AvUtils;

public class UpdateService extends Service {

	private static long lastRun = 0;
	Context context;
	private boolean updates = false;
	private boolean wlanOnly = false;
	UpdateManager updater;
	private Runnable callback = new UpdateCallback(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Starts that come less than 5000 ms after the last accepted one are ignored. For example,
		// lastRun 10000 drops a start at 14999 but accepts 15000. lastRun is stamped before the
		// WLAN check and is static across instances.
		if (intent != null && lastRun + 5000 <= System.currentTimeMillis()) {
			lastRun = System.currentTimeMillis();
			// Missing extras keep the values from the previous start.
			updates = intent.getBooleanExtra("updates", updates);
			wlanOnly = intent.getBooleanExtra("wlan_only", wlanOnly);

			if (!wlanOnly || AvUtils.isWifiEnabled(getApplicationContext())) {
				final String appName = context.getString(R.string.app_name);
				AvUtils.showScanNotification(context,
						12350, appName,
						context.getString(R.string.updating));
				updater = new UpdateManager(context);
				updater.setCallback(callback);
				updater.startUpdate();
			}
		}
	}

	@Override
	public void onDestroy() {
	}
}

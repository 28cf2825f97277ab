/*
 * Background service that, on a day the scan database marks as a scan day, starts a scheduled scan
 * of installed apps and a scan of the SD card. The SD card scanner's autorun check follows the
 * stored win_autorun setting, and binding is not supported.
 */
package org.solvivan.antivirus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AutoScanService extends Service {

	private static final String TAG = AutoScanService.class.getSimpleName();
	private Context context;
	ScanDatabase database;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		database = new ScanDatabase(context);
	}

	// run scan if needed
	@Override
	public void onStart(Intent intent, int startId) {

		if (database.isScanDay()) {
			new ScheduledAppScanner(context).startScan();
			SdCardScanner sdCardScanner = new SdCardScanner(context);
			sdCardScanner.setAutorunCheck(database.isAppInfoEnabled("win_autorun"));
			sdCardScanner.startScan();
		}
	}

	@Override
	public void onDestroy() {
	}
}

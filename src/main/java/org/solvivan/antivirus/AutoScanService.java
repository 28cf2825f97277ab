package org.solvivan.antivirus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class AutoScanService extends Service {

	private static final String TAG = AutoScanService.class.getSimpleName();
	private Context context;
	ScanDatabase scanner;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		scanner = new ScanDatabase(context);
	}

	// run scan if needed
	@Override
	public void onStart(Intent intent, int startId) {

		if (scanner.isScanDay()) {
			new AppScanner2(context).startScan();
			SdCardScanner sdCardScanner = new SdCardScanner(context);
			sdCardScanner.setAutorunCheck(scanner.isAppInfoEnabled("win_autorun"));
			sdCardScanner.startScan();
		}
	}

	@Override
	public void onDestroy() {
	}
}

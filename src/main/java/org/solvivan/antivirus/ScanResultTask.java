/*
 * Finishes an app scan on the scanner's handler thread after ScanThread has set detection. It
 * removes the scanning notification. For a clean app it records the app's boot receiver in the
 * scan history. For a detection it alerts the user, opens DetectView with the app details and
 * updates the counters in the "settings" preferences.
 */
package org.solvivan.antivirus;

import android.content.Intent;
import android.content.SharedPreferences;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.DetectView;
import org.solvivan.av.view.MainView;

final class ScanResultTask implements Runnable {

	final AppScanner scanner;
	
	ScanResultTask(final AppScanner scanner) {
		this.scanner = scanner;
	}
	
	// check scan result and display detection
	@Override
	public final void run() {

		AvUtils.cancelNotification(scanner.context, 12347);

		if (scanner.detection == null) { 
			String boot = AppScanner.findBootReceiver(scanner.context, scanner.packageName);
			if (boot != null) {
				scanner.history.addDetectedPath(boot, scanner.packageName);

			}

		} else { // we have malware

			final String message = scanner.context.getString(R.string.detected)
					+ ": " + scanner.detection;

			// show icon if enable in setting
			if (scanner.showIcon)
				AvUtils.notifyWithVibration(scanner.context, message,
						MainView.class, true);

			// Reuses the intent given to AppScanner; FLAG_ACTIVITY_NEW_TASK is required to start
			// an activity from a non-activity context such as a service.
			scanner.intent.setClass(scanner.context, DetectView.class);
			scanner.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			scanner.intent.putExtra("appName", scanner.appName);
			scanner.intent.putExtra("detection", scanner.detection);
			scanner.intent.putExtra("packageName", scanner.packageName);
			scanner.intent.putExtra("sourceDir", scanner.sourceDir);
			scanner.context.startActivity(scanner.intent);

			final SharedPreferences settings = scanner.context.getSharedPreferences(
					"settings", 0);

			int totalDet = settings.getInt("detection_count", 0);
			totalDet++;

			// count detections
			SharedPreferences.Editor ed = settings.edit();
			ed.putInt("detection_count", totalDet);
			ed.putString("last_found", scanner.detection);
			ed.putLong("last_scan", System.currentTimeMillis());
			ed.commit();
		}

		// Cleared last on both paths so AppScanner.startScan accepts the next scan.
		AppScanner.scanning = false;
	}

}

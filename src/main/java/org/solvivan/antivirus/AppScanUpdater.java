/*
 * Redraws the app-scan notification from a ScheduledAppScanner's fields and runs on the owner's
 * handler after each post from the scan thread. While scanning is true it shows a percent. Once
 * scanning is false it cancels the notification and, on a detection, may alert. It also adds this
 * run's detections to the stored total and saves the last threat and the time. Both outcomes
 * append an end line with the time to the report.
 */
package org.solvivan.antivirus;

import android.content.SharedPreferences;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.ScanDetailsView;

final class AppScanUpdater implements Runnable {
	final ScheduledAppScanner scanner;

	AppScanUpdater(ScheduledAppScanner owner) {
		this.scanner = owner;
	}

	public final void run() {
		if (!scanner.scanning) {
			// progress updates still queued would each run this end again
			scanner.handler.removeCallbacks(this);
			CharSequence time = android.text.format.DateFormat.format(
					"dd.MM.yyyy kk:mm:ss", System.currentTimeMillis());
			scanner.notification.contentView.setProgressBar(
					R.id.status_progress, 100, 100, false);
			scanner.notificationManager.cancel(12349);
			String message;
			if (scanner.detected) {
				message = scanner.context.getString(R.string.detected) + ": "
						+ scanner.threatName;
				// The database is created here when no ScanDatabase has been set on the scanner
				// yet.
				if (scanner.database == null) {
					scanner.database = new ScanDatabase(scanner.context);
				}
				if (scanner.database.isAppInfoEnabled("service_icon")) {
					AvUtils.notifyWithVibration(scanner.context, message,
							ScanDetailsView.class, true);
				}
				message = message + "" + scanner.detectedPath + "\n";
				SharedPreferences prefs = scanner.context.getSharedPreferences(
						"settings", 0);
				// This turns the run's count into the running total; for example, 2 found now plus
				// 5 stored writes back 7.
				scanner.detectedTotal += prefs.getInt("detection_count", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("detection_count", scanner.detectedTotal);
				editor.putString("last_found", scanner.threatName);
				editor.putLong("last_scan", System.currentTimeMillis());
				editor.commit();
			} else {
				message = "No malware was found\n";
			}
			message = message + "Scan End at " + time.toString() + "\n";
			scanner.reporter.write(message);
		} else {
			// This check avoids dividing by a zero totalCount, since scannedCount above 0 implies
			// at least one app. For example, 3 of 12 apps gives 300 / 12 = 25 percent.
			if (scanner.scannedCount == 0) {
				scanner.progress = 0;
			} else {
				scanner.progress = (100 * scanner.scannedCount)
						/ scanner.totalCount;
			}
			scanner.notification.contentView.setProgressBar(
					R.id.status_progress, 100, scanner.progress, false);
			String statusMessage = scanner.statusText + " " + scanner.progress
				+ "%";
			scanner.notification.contentView.setTextViewText(R.id.status_text,
					statusMessage);
			scanner.notificationManager.notify(12349, scanner.notification);
		}
	}
}

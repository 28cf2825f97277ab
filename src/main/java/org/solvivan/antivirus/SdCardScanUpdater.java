/*
 * Redraws the storage-scan notification from an SdCardScanner's fields on the owner's handler.
 * During a scan it shows the owner's percent. Once scanning is false it cancels the notification.
 * If anything was found it may alert, adds the count to the stored total, saves the last threat
 * and the time, and deletes the files in the cache directory.
 */
package org.solvivan.antivirus;

import android.content.SharedPreferences;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.MainView;

final class SdCardScanUpdater implements Runnable {
	final SdCardScanner scanner;

	SdCardScanUpdater(SdCardScanner owner) {
		this.scanner = owner;
	}

	public final void run() {
		if (!scanner.scanning) {
			// progress updates still queued would each run this end again
			scanner.handler.removeCallbacks(this);
			scanner.notification.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
			scanner.notificationManager.cancel(12348);
			if (scanner.detectedCount > 0) {
				if (scanner.showNotification) {
					AvUtils.notifyWithVibration(scanner.context, scanner.context.getString(R.string.detected) + ""
							+ scanner.threatName, MainView.class, true);
				}
				SharedPreferences prefs = scanner.context.getSharedPreferences("settings", 0);
				// For example, 1 found now plus 4 stored writes back 5.
				scanner.detectedCount += prefs.getInt("detection_count", 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("detection_count", scanner.detectedCount);
				editor.putString("last_found", scanner.threatName);
				editor.putLong("last_scan", System.currentTimeMillis());
				editor.commit();
				AvUtils.deleteFilesIn(scanner.context.getCacheDir());
			}
		} else {
			// progress is set by scanFiles, which posts this updater only when the percent
			// changes.
			scanner.notification.contentView.setProgressBar(R.id.status_progress, 100, scanner.progress, false);
			String statusMessage = scanner.context.getString(R.string.scanning_sd_card) + " " + scanner.progress + "%";
			scanner.notification.contentView.setTextViewText(R.id.status_text, statusMessage);
			scanner.notificationManager.notify(12348, scanner.notification);
		}
	}
}

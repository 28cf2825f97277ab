/*
 * Runs one installed-app scan on a background thread for a ScheduledAppScanner under a partial
 * wake lock. All progress and results go into the owner's fields, and each step posts the owner's
 * updater to its handler. It loads the whitelist and the engine, then scans each user app's path
 * unless that path is whitelisted, and adds every named hit to the database. The owner's scanning
 * flag must be cleared before the last post, because the updater takes its end-of-scan branch only
 * when that flag is false.
 */
package org.solvivan.antivirus;

import android.os.PowerManager;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.util.IconInfo;

import java.util.ArrayList;

final class AppScanThread extends Thread {
	final ScheduledAppScanner owner;

	AppScanThread(ScheduledAppScanner owner) {
		this.owner = owner;
	}

	public final void run() {
		PowerManager.WakeLock wakeLock = owner.powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		try {
			owner.database = new ScanDatabase(owner.context);
			owner.database.reloadWhitelist();
			owner.engine = Engine.getInstance(owner.context);
			int initResult = owner.engine.init(false);
			// A nonzero init result ends the run here; clearing scanning first makes the posted
			// updater report the end rather than progress.
			if (initResult != 0) {
				owner.scanning = false;
				owner.handler.post(owner.updater);
				return;
			}
			ArrayList applicationList = new ArrayList();
			AvUtils.collectUserApps(owner.context, applicationList, null);
			owner.scannedCount = 0;
			owner.totalCount = applicationList.size();
			for (int i = 0; i < applicationList.size(); i++) {
				IconInfo info = (IconInfo) applicationList.get(i);
				String path = info.detail;
				// Whitelisted apps are still counted, so the percent reaches 100 even when some
				// are skipped.
				owner.scannedCount++;
				owner.handler.post(owner.updater);
				if (!owner.database.isWhitelisted(path)) {
					int scanResult = owner.engine.scan(path, info.subtitle);
					if (scanResult >= 0) {
						owner.threatName = owner.engine
								.resolveDetection(scanResult);
						if (owner.threatName != null) {
							owner.detectedTotal++;
							owner.detected = true;
							owner.detectedPath = info.title;
							owner.database.addDetection(info.title,
									info.subtitle, owner.threatName, path,
									1);
						}
					}
				}
			}
			owner.scanning = false;
			owner.handler.post(owner.updater);
		} finally {
			// Also reached after an exception; the end is posted here only when the normal path
			// has not already cleared scanning.
			if (owner.scanning) {
				owner.scanning = false;
				owner.handler.post(owner.updater);
			}
			wakeLock.release();
			if (owner.engine != null) {
				owner.engine.releaseDelayed();
			}
		}
	}
}

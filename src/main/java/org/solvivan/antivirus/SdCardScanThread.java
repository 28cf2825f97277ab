/*
 * Runs a storage scan for an SdCardScanner under a partial wake lock. It starts the engine,
 * collects file paths under rootPath or the external storage directory, and has the owner scan
 * them. The engine is released whether or not scanning throws. scanning is cleared before the
 * final updater post so that the post reports the end.
 */
package org.solvivan.antivirus;

import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

final class SdCardScanThread extends Thread {
	final SdCardScanner owner;

	SdCardScanThread(SdCardScanner owner) {
		this.owner = owner;
	}

	public final void run() {
		PowerManager.WakeLock wakeLock = owner.powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		wakeLock.acquire();
		try {
			owner.progress = 0;
			try {
				owner.engine = Engine.getInstance(owner.context);
				int initResult = owner.engine.init(false);
				// When init fails, the error is logged and no files are scanned, but the end of
				// the scan is still reported.
				if (initResult != 0) {
					Log.e("ScanFiles", "enginelib.Init() error: "
							+ Engine.getErrorMessage(initResult));
				} else {
					ArrayList files = new ArrayList();
					// When storage was not mounted at construction, scanFiles receives an empty
					// list.
					if (owner.available) {
						File rootDir;
						if (owner.rootPath != null) {
							rootDir = new File(owner.rootPath);
						} else {
							rootDir = Environment.getExternalStorageDirectory();
						}
						owner.scanDirectory(rootDir, files, 0);
					}
					owner.scanFiles(files);
				}
			} finally {
				if (owner.engine != null) {
					owner.engine.releaseDelayed();
				}
			}
			owner.scanning = false;
			owner.handler.post(owner.updater);
		} finally {
			if (owner.scanning) {
				owner.scanning = false;
				owner.handler.post(owner.updater);
			}
			wakeLock.release();
		}
	}
}

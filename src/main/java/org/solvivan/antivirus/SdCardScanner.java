/*
 * Scans files on external storage with the engine and records hits in a ScanDatabase. The
 * constructor notes the mount state, reads the notification setting and posts a progress
 * notification. startScan runs an SdCardScanThread, which calls scanDirectory to collect paths and
 * then scanFiles, while SdCardScanUpdater reports progress and the end from the fields here.
 * scanning and engine are static and shared by all instances.
 */
package org.solvivan.antivirus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.RemoteViews;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.MainView;

import java.io.File;
import java.util.List;

public class SdCardScanner {
	private static final String logTag = SdCardScanner.class.getSimpleName();
	/**
	 * A directory whose lowercase name starts with this prefix is not descended into.
	 */
	private final String cacheTag = "cache";
	static Engine engine;
	static boolean scanning = false;
	String lastFoundPath = "";
	boolean available;
	NotificationManager notificationManager;
	Notification notification;
	Context context;
	Handler handler = new Handler();
	String threatName;
	int progress = 0;
	int detectedCount = 0;
	private ScanDatabase database;
	private boolean autorunCheck = false;
	private PendingIntent contentIntent;
	PowerManager powerManager;
	String rootPath = null;
	/**
	 * This is read once in the constructor from the "service_icon" setting and decides whether a
	 * detection alert is shown.
	 */
	boolean showNotification = false;
	Runnable updater = new SdCardScanUpdater(this);

	public SdCardScanner(Context context) {
		if (AvUtils.isExternalStorageMounted()) {
			available = true;
		} else {
			available = false;
		}
		this.context = context;
		database = new ScanDatabase(context);
		showNotification = database.isAppInfoEnabled("service_icon");
		String text = this.context.getString(R.string.scanning_sd_card);
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, text,
				System.currentTimeMillis());
		Intent intent = new Intent(this.context, MainView.class);
		intent.addFlags(268435458);
		contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
		notification.contentView = new RemoteViews(this.context.getPackageName(),
				R.layout.scan_progress);
		notification.contentIntent = contentIntent;
		notification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.icon);
		notification.contentView.setTextViewText(R.id.status_text, text);
		notification.contentView.setProgressBar(R.id.status_progress, 100,
				progress, false);
		notificationManager.notify(12348, notification);
		powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Performs a depth-first walk that collects absolute paths of entries that exist and are
	 * readable. The root is depth 0, and a call at depth 100 returns at once, so nothing more than
	 * 100 levels below the root is listed. An unlistable directory yields no entries.
	 */
	final void scanDirectory(File file, List filePaths, int depth) {
		if (depth < 100 && file != null) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File subFile = files[i];
					if (subFile != null && subFile.exists()
							&& subFile.canRead()) {
						// Hidden directories and those whose name starts with the cache prefix are
						// not entered; they fall to the else branch, so their own path is added
						// like a file.
						if (subFile.isDirectory() && subFile.canRead()
								&& !subFile.isHidden()
								&& !subFile.getName().toLowerCase()
										.startsWith(this.cacheTag)) {
							scanDirectory(subFile, filePaths, depth + 1);
						} else {
							filePaths.add(subFile.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Scans each path in order and posts the updater only when the integer percent changes. For
	 * example, with 200 files index 1 gives 0 and index 2 gives 1, so the first post comes at
	 * index 2. Index 0 never sets progress.
	 */
	void scanFiles(List filePaths) {
		int lastProgress = 0;
		for (int i = 0; i < filePaths.size(); i++) {
			if (i > 0) {
				progress = (100 * i) / filePaths.size();
				if (lastProgress != progress) {
					handler.post(updater);
				}
				lastProgress = progress;
			}
			if (!database.isWhitelisted((String) filePaths.get(i))) {
				// With the autorun check on, a file that AvUtils flags as autorun is recorded and
				// counted without an engine scan.
				if (available && autorunCheck) {
					if (AvUtils.isAutorunFile((String) filePaths.get(i))) {
						threatName = "SD.Root.Autorun";
						database.addDetection((String) filePaths.get(i), "hash",
								threatName, (String) filePaths.get(i), 0);
						detectedCount++;
						continue;
					}
				}
				int result = engine.scan((String) filePaths.get(i), null);
				// A negative result skips the file; a result below -1 while storage is no longer
				// mounted ends the loop and leaves the remaining files unscanned.
				if (result < 0) {
					if (result < -1) {
						if (!AvUtils.isExternalStorageMounted()) {
							break;
						}
					}
					continue;
				}
				threatName = engine.resolveDetection(result);
				// A result that resolves to no name is logged and neither recorded nor counted.
				if (threatName == null) {
					ErrorLog.logError();
				} else {
					this.lastFoundPath = ((String) filePaths.get(i));
					database.addDetection((String) filePaths.get(i), "hash",
							threatName, (String) filePaths.get(i), 0);
					detectedCount++;
				}
			}
		}
	}

	public final void startScan() {
		// When a scan is already running, or storage was unmounted at construction, the
		// notification posted by the constructor is cancelled instead.
		if (!scanning && available) {
			scanning = true;
			new SdCardScanThread(this).start();
		} else {
			notificationManager.cancel(12348);
		}
	}

	public final void setAutorunCheck(boolean enabled) {
		// scanFiles reads this field for each file, so it takes effect for files scanned after it
		// is set.
		autorunCheck = enabled;
	}
}

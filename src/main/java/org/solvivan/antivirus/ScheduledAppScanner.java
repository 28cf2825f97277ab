/*
 * Holds the state of one installed-apps scan. The constructor posts a progress notification and
 * gets the power manager and the report logger. startScan writes a start line to the report and
 * launches an AppScanThread, which fills the package-visible fields that AppScanUpdater reads on
 * this object's handler. scanning and engine are static, so while a scan runs startScan does
 * nothing on any instance.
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

import org.solvivan.av.view.MainView;

public class ScheduledAppScanner {
	private static final String logTag = ScheduledAppScanner.class.getSimpleName();
	final Context context;
	static boolean scanning = false;
	static Engine engine = null;
	ScanDatabase database;
	boolean detected = false;
	/**
	 * new Handler() binds to the constructing thread's Looper, so the updater runs on that thread
	 * and construction must happen on a looper thread.
	 */
	Handler handler = new Handler();
	int progress = 0;
	/**
	 * scannedCount over totalCount gives the percent that the updater shows.
	 */
	int scannedCount = 0;
	int totalCount = 0;
	String detectedPath = "";
	String threatName = "";
	/**
	 * This counts only this run's detections until the updater adds the stored total into it.
	 */
	int detectedTotal = 0;
	NotificationManager notificationManager;
	Notification notification;
	String statusText;
	PowerManager powerManager;
	Runnable updater = new AppScanUpdater(this);
	private PendingIntent contentIntent;
	Logger reporter;

	public ScheduledAppScanner(Context context) {
		this.context = context;
		statusText = this.context.getString(R.string.scanning_apps);
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, statusText,
				System.currentTimeMillis());
		Intent intent = new Intent(this.context, MainView.class);
		intent.addFlags(268435458);
		contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
		notification.contentView = new RemoteViews(this.context.getPackageName(),
				R.layout.scan_progress);
		notification.contentIntent = contentIntent;
		notification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.icon);
		notification.contentView.setTextViewText(R.id.status_text, statusText);
		notification.contentView.setProgressBar(R.id.status_progress, 100,
				progress, false);
		// The updater later updates and cancels the notification by this same id.
		notificationManager.notify(12349, notification);
		powerManager = (PowerManager) this.context
				.getSystemService(Context.POWER_SERVICE);
		reporter = new Logger(this.context);
	}

	public final void startScan() {
		// A call made while a scan is running neither writes to the report nor starts another
		// thread.
		if (!scanning) {
			CharSequence time = android.text.format.DateFormat.format(
					"dd.MM.yyyy kk:mm:ss", System.currentTimeMillis());
			reporter.write("Start Scan " + time.toString());
			scanning = true;
			new AppScanThread(this).start();
		}
	}
}

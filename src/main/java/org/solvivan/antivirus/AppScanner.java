/*
 * Scans one installed app for malware on a background thread and shows the result on the thread
 * that created the scanner. Callers set the target with setTarget and then call startScan, which
 * shows notification 12347 and starts a ScanThread. That thread fills in detection and posts
 * finishTask, a ScanResultTask, through handler. The static scanning flag is shared by all
 * instances, so further startScan calls are ignored until ScanResultTask clears it.
 */
package org.solvivan.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.List;

import org.solvivan.av.util.AvUtils;

/**
 * Scanner use to detect application scanning. Automatically hide scanning
 * progress window and display detection to the user
 */
public class AppScanner {

	private static final String TAG = AppScanner.class.getSimpleName();
	Handler handler = new Handler();
	final Context context;
	String sourceDir;
	String packageName;
	String appName;
	ScanDatabase history;
	static boolean scanning = false;
	static Engine engine = null;
	String detection = null;
	boolean showIcon = false;
	Intent intent;
	Runnable finishTask = new ScanResultTask(this); // show detection details

	public AppScanner(Context context, Intent intent) {
		this.context = context;
		history = new ScanDatabase(this.context);
		showIcon = history.isAppInfoEnabled("service_icon");
		this.intent = intent;
	}

	/**
	 * Returns the class name of the first receiver in packageName that handles boot-completed
	 * broadcasts, or null; packageName must be non-null because equals is called on it.
	 */
	public static String findBootReceiver(final Context context,
			final String packageName) {
		Intent loopIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);

		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}

		List<ResolveInfo> broadcastInfos = pm.queryBroadcastReceivers(loopIntent,
				0);
		if (broadcastInfos == null) {
			return null;

		}

		for (ResolveInfo resolveInfo : broadcastInfos) { 
			if (resolveInfo == null || resolveInfo.activityInfo == null) {
				continue;
			}

			if (packageName.equals(resolveInfo.activityInfo.packageName)) {
				return resolveInfo.activityInfo.name;
			}

		}

		return null;

	}

	// run in background
	public final void startScan() {
		ErrorLog.flush();
		// A call made while another scan runs is dropped, not queued.
		if (!scanning) {
			scanning = true;
			final String title = context.getString(R.string.app_name);
			String message = context.getString(R.string.scanning) + ""
					+ appName;
			ErrorLog.begin();
			AvUtils.showScanNotification(context, 12347, title, message);
			new ScanThread(this).start();
		}
	}

	public final void setTarget(String sourceDir, String packageName,
			String appName) {

		this.sourceDir = sourceDir;
		this.packageName = packageName;
		this.appName = appName;
	}

}

package org.solvivan.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.solvivan.av.util.AvUtils;
import org.solvivan.av.view.MainView;

/**
 * Android's broadcasts for the protection services. After a boot, with "start on boot" set, it
 * starts ServiceGuard and re-arms the daily update alarm; when an app is installed, it scans it
 * (app guard) and marks the firewall and privacy lists as out of date.
 */
public class GuardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ScanDatabase settings = new ScanDatabase(context);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Nothing starts after boot unless start on boot is set.
			if (settings.isAppInfoEnabled("onboot")) {
				context.startService(new Intent(context, ServiceGuard.class)
						.putExtra("app_guard", settings.isAppInfoEnabled("app_guard")));
				if (settings.isAppInfoEnabled("service_icon")) {
					AvUtils.showProtectedNotification(context);
				}
				if (settings.isAppInfoEnabled("auto_update")) {
					MainView.armUpdateAlarm(context, true, settings.isAppInfoEnabled("wlan_only"));
				}
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// Both lists are marked stale on every install, even with app guard off.
			settings.updateAppInfoFlag("fw_new_app", true);
			settings.updateAppInfoFlag("pv_new_app", true);
			if (settings.isAppInfoEnabled("app_guard")) {
				// The data is a package: URI, whose scheme-specific part is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				PackageManager pm = context.getPackageManager();
				try {
					ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
					AppScanner scanner = new AppScanner(context, intent);
					scanner.setTarget(info.sourceDir, packageName, pm.getApplicationLabel(info).toString());
					scanner.startScan();
				} catch (PackageManager.NameNotFoundException e) {
					ErrorLog.logError();
				}
			}
		}
	}
}

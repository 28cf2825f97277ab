/*
 * Checks under Robolectric how GuardReceiver handles the boot-completed and package-added
 * broadcasts, and how ServiceGuard kills the boot receivers of blocked apps. Each test sets flags
 * in the shared ScanDatabase, then delivers a broadcast or starts the service. It reads the
 * outcome from the shadow notification manager, the alarm manager, the queue of started services
 * and the activity manager. Boot broadcasts go through broadcast(), while install() calls the
 * registered receiver directly. Both helpers idle the main looper so queued work finishes before
 * the asserts run.
 */
package org.solvivan.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/** The boot and install broadcasts, and ServiceGuard's autorun killer. */
@RunWith(RobolectricTestRunner.class)
public class GuardReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same database that the receiver and the service read, so a flag set here changes what they
	 * do.
	 */
	private final ScanDatabase db = new ScanDatabase(app);
	/**
	 * Shadows over the application's system services, so the tests can read posted notifications
	 * and scheduled alarms.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper runs the delivered broadcast, and anything it posts, before
		// control returns to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric merges the manifest's two filters and drops the package scheme, so the install
	 *  broadcast (which carries package: data) goes straight to the receiver registered for it. */
	private void install(Intent intent) {
		// Keeps the last registered receiver whose filter has the package-added action; the assert
		// fails if none is found or it is not a GuardReceiver.
		BroadcastReceiver receiver = null;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED))
				receiver = w.getBroadcastReceiver();
		assertTrue(receiver instanceof GuardReceiver);
		receiver.onReceive(app, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers a fake receiver of the boot-completed intent for packageName, with apk as its
	 * public source dir; the path lets a test put an app under /system or /data.
	 */
	private void bootReceiver(String packageName, String apk) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".OnBoot";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.publicSourceDir = apk;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), info);
	}

	@Test
	public void bootStartsTheGuardAndReArmsTheUpdateAlarmOnlyWithStartOnBoot() {
		// With the flags as they start, a boot starts no service and schedules no alarm.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(alarms.getNextScheduledAlarm());

		// With onboot on, the next boot starts ServiceGuard with app_guard true, posts a
		// notification, and schedules an UpdateService alarm carrying the wlan_only flag set here.
		db.updateAppInfoFlag("onboot", true);
		db.updateAppInfoFlag("wlan_only", true);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent guard = shadowOf(app).getNextStartedService();
		assertEquals(ServiceGuard.class.getName(), guard.getComponent().getClassName());
		assertTrue(guard.getBooleanExtra("app_guard", false));
		assertNotNull(notifications.getNotification(12346));
		// getSavedIntent reads the intent wrapped inside the alarm's PendingIntent.
		Intent update = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("wlan_only", false));

		// automatic update switched off in UpdateServiceView: no alarm after a boot
		db.updateAppInfoFlag("auto_update", false);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The guard still starts, so only the alarm depends on auto_update.
		assertNotNull(shadowOf(app).getNextStartedService());
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void installedAppIsScannedAndFirewallAndPrivacyListsAreMarked() throws Exception {
		// A package that the shadow package manager knows, so the receiver can look up the package
		// named by the intent's package: data.
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.example.fresh";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		pkg.applicationInfo.sourceDir = "/data/app/fresh.apk";
		shadowOf(app.getPackageManager()).installPackage(pkg);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh"));

		// With app_guard off, the install only sets the firewall and privacy new-app flags and
		// posts no scan notification.
		db.updateAppInfoFlag("app_guard", false);
		install(added);
		assertTrue(db.isAppInfoEnabled("fw_new_app") && db.isAppInfoEnabled("pv_new_app"));
		assertNull(notifications.getNotification(12347));

		// With app_guard on, the same install starts an AppScanner scan and shows its
		// notification.
		db.updateAppInfoFlag("app_guard", true);
		install(added);
		assertNotNull(notifications.getNotification(12347));
		assertTrue(AppScanner.scanning);
		// the engine's init error ends the scan without a find (blank data-file names)
		for (int i = 0; i < 1000 && AppScanner.scanning; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(AppScanner.scanning);
		assertNull(notifications.getNotification(12347));
	}

	@Test
	public void guardKillsOnlyBlockedThirdPartyBootAppsWhileAppGuardIsOn() {
		// Marks the blocked and system packages as detected and leaves free unmarked; the system
		// app's APK lies under /system/app.
		db.addDetectedPath("Blocked", "com.example.blocked");
		db.addDetectedPath("System", "com.example.system");
		bootReceiver("com.example.blocked", "/data/app/com.example.blocked/base.apk");
		bootReceiver("com.example.free", "/data/app/com.example.free/base.apk");
		bootReceiver("com.example.system", "/system/app/system.apk");

		// An explicit app_guard false extra makes the service kill nothing.
		Robolectric.buildService(ServiceGuard.class, new Intent().putExtra("app_guard", false)).create().startCommand(0, 1);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertNull(shadowOf(am).getBackgroundPackage());

		// Without the extra the guard kills; the shadow's background package keeps only the last
		// package killed.
		Robolectric.buildService(ServiceGuard.class, new Intent()).create().startCommand(0, 2);
		// the last kill is the blocked app: the free and the system app after it were passed over
		assertEquals("com.example.blocked", shadowOf(am).getBackgroundPackage());
	}
}

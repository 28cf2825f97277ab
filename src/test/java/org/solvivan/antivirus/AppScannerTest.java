/*
 * These Robolectric tests run the install-time app scan, the alarm-driven scheduled scan, loading
 * a second copy of Engine, and the SD card autorun check. The scans run on their own threads, so
 * waitUntil polls a condition while it drains the main looper. The notifications 12347 and 12349
 * serve as markers that a scan is running. With blank data-file names Engine.init fails, so every
 * app counts as clean.
 */
package org.solvivan.antivirus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Time;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.solvivan.av.adapter.DetailEntry;

@RunWith(RobolectricTestRunner.class)
public class AppScannerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * This polls up to 1000 times, about ten seconds in all, and idles the main looper on each
	 * pass so that callbacks posted by the scan threads run. A final idle and assert then fail the
	 * test if the condition never held.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void cleanInstalledAppWithABootReceiverGoesOnTheAutorunBlockList() throws Exception {
		ResolveInfo boot = new ResolveInfo();
		boot.activityInfo = new ActivityInfo();
		boot.activityInfo.packageName = "com.example.boot";
		boot.activityInfo.name = "com.example.boot.OnBoot";
		// The package manager is made to resolve BOOT_COMPLETED to this package, so the scanned
		// app has a boot receiver.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);

		AppScanner scanner = new AppScanner(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED));
		scanner.setTarget("/data/app/boot.apk", "com.example.boot", "Boot");
		scanner.startScan();
		// The scan notification is already showing when startScan returns, before the worker
		// thread ends.
		assertNotNull(notifications.getNotification(12347));
		// Engine.init fails on the blank data-file names, so the app counts as clean
		waitUntil(() -> !AppScanner.scanning);
		assertNull(notifications.getNotification(12347));
		// A clean app with a boot receiver ends up in the ignored paths, keyed by its package
		// name.
		assertTrue(new ScanDatabase(ctx).loadIgnoredPaths().containsKey("com.example.boot"));
		// No activity is started for a clean app.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void alarmRunsTheScheduledAppScanOnScanDaysOnly() throws Exception {
		// With no scan day set, a start command shows no scan notification.
		Robolectric.buildService(AutoScanService.class).create().startCommand(0, 1);
		assertNull(notifications.getNotification(12349));

		Time now = new Time();
		now.setToNow();
		// Time.weekDay is 0 for Sunday, so this sets today's column to 1.
		new ScanDatabase(ctx).setAutoScanColumn(new String[] { "so", "mo", "tu", "we", "th", "fr", "sa" }[now.weekDay], 1);
		// Two runs show that a finished scan clears the scanning flag, so the next alarm starts a
		// new scan.
		for (int run = 0; run < 2; run++) {
			// onStartCommand itself, so that the main looper stays paused and a scan that ends at once still shows
			Robolectric.buildService(AutoScanService.class).create().get().onStartCommand(null, 0, 2 + run);
			assertNotNull(notifications.getNotification(12349));
			// a failed engine init ends the scan, so the next alarm can scan again
			waitUntil(() -> notifications.getNotification(12349) == null);
			assertFalse(ScheduledAppScanner.scanning);
		}
	}

	@Test
	public void engineWhoseLibraryFailsToLinkStillLoads() throws Exception {
		// This first call loads Engine, together with its library, in the test's class loader.
		Engine.getErrorMessage(0);
		// a second copy of Engine cannot link the library that the first one holds
		ClassLoader second = new ClassLoader(Engine.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Every class other than Engine goes to the parent; Engine is defined again from
				// its bytes, so its static setup runs a second time.
				if (!name.equals(Engine.class.getName()))
					return super.loadClass(name, resolve);
				try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] b = in.readAllBytes();
					return defineClass(name, b, 0, b.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		Class engine = Class.forName(Engine.class.getName(), true, second);
		// getInstance of the second copy still returns an instance.
		assertNotNull(engine.getMethod("getInstance", Context.class).invoke(null, ctx));
	}

	@Test
	public void sdCardScanFlagsAnAutorunFileByItsName() throws Exception {
		// External storage is marked mounted so that the file can be created there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File inf = new File(Environment.getExternalStorageDirectory(), "AUTORUN.INF");
		inf.createNewFile();
		SdCardScanner scanner = new SdCardScanner(ctx);
		scanner.setAutorunCheck(true);
		scanner.scanFiles(Arrays.asList(inf.getPath()));
		DetailEntry found = (DetailEntry) new ScanDatabase(ctx).getDetections().get(0);
		assertEquals("SD.Root.Autorun", found.detection);
		assertEquals(inf.getPath(), found.path);
	}
}

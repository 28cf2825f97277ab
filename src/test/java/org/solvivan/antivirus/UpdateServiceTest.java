/*
 * Runs UpdateService against a local StandInServer serving vdf-1.0.0.2.zip and a signature zip,
 * with ErrorLog.baseUrl pointed at that server. One test checks that the daily update keeps its
 * notification until it finishes and then stores the new version. The other checks that a
 * wlan-only start with Wi-Fi off creates no updater.
 */
package org.solvivan.antivirus;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.UpdateActivityTest.signatureZip;
import static org.solvivan.av.view.UpdateActivityTest.updateFolder;
import static org.solvivan.av.view.UpdateActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private StandInServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void start() throws Exception {
		// The service skips a start within 5 s of the last one; each test is a new day.
		Field lastRun = UpdateService.class.getDeclaredField("lastRun");
		lastRun.setAccessible(true);
		lastRun.setLong(null, 0);
		server = StandInServer.start(updateFolder("vdf-1.0.0.2.zip", signatureZip()));
		ErrorLog.baseUrl = server.url();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Starts the service with updates true and the given wlan_only extra, then returns it so the
	 * tests can read its updater field.
	 */
	private UpdateService startService(boolean wlanOnly) {
		Intent intent = new Intent(context, UpdateService.class).putExtra("updates", true).putExtra("wlan_only", wlanOnly);
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void dailyUpdateKeepsItsNotificationUntilDone() throws Exception {
		UpdateService service;
		// The update waits for the database lock, so its first steps run while the test looks.
		synchronized ("dblocked") {
			service = startService(false);
			assertNotNull(shadowOf(notifications).getNotification(12350));
		}
		// waitFor polls until the notification is gone.
		waitFor(() -> shadowOf(notifications).getNotification(12350) == null);
		assertEquals(UpdateManager.STATUS_DONE, service.updater.getTaskStatus());
		assertEquals("1.0.0.2", new ScanDatabase(context).getAppInfoText("vdf_version"));
	}

	@Test
	public void wlanOnlyWaitsForWifi() {
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With Wi-Fi off and wlan_only set, updater stays null and no notification is posted.
		assertNull(startService(true).updater);
		assertNull(shadowOf(notifications).getNotification(12350));
	}
}

/*
 * Robolectric tests that open ServiceView and tap its four switches. For each tap they check the
 * key stored in ScanDatabase, the ServiceGuard start or stop intents recorded by the shadow
 * application, and whether notification 12346 is posted. The last part checks the warning shown
 * when the app guard goes off while the icon stays on.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.ServiceGuard;

/** The services screen stores each switch and starts/stops the guard and its icon. */
@RunWith(RobolectricTestRunner.class)
public class ServiceViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ScanDatabase db = new ScanDatabase(app);
	/**
	 * Shadow of the system notification manager, used to see whether the guard's icon notification
	 * is posted.
	 */
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	private static CheckBox box(ServiceView view, int row) {
		ListView list = (ListView) view.findViewById(R.id.listViewServices);
		// A fresh row view reflects the state after earlier taps without a layout pass.
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.settings_checkBox);
	}

	private static void tap(ServiceView view, int row) {
		CheckBox box = box(view, row);
		// Pressing before clicking makes the click look like a touch, as in the other settings
		// tests.
		box.setPressed(true);
		box.performClick();
	}

	private Intent nextGuardStart() {
		// Takes the next recorded started-service intent and fails unless it targets ServiceGuard,
		// so each call consumes exactly one start.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ServiceGuard.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void eachSwitchIsStoredAndTakesEffect() {
		ServiceView view = Robolectric.setupActivity(ServiceView.class);
		ListView list = (ListView) view.findViewById(R.id.listViewServices);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(view.getString(R.string.onboot_scan),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.settings_label)).getText().toString());
		// defaults seeded by the database: app guard and icon on, file guard and start on boot off
		assertTrue(box(view, 0).isChecked() && box(view, 3).isChecked());
		assertFalse(box(view, 1).isChecked() || box(view, 2).isChecked());

		// Turning start on boot on restarts the guard with app_guard still true and the icon
		// shown.
		tap(view, 2);
		assertTrue(db.isAppInfoEnabled("onboot"));
		assertTrue(nextGuardStart().getBooleanExtra("app_guard", false));
		assertNotNull(notifications.getNotification(12346));

		// Turning the icon off starts the guard again and the notification goes away.
		tap(view, 3);
		assertFalse(db.isAppInfoEnabled("service_icon"));
		nextGuardStart();
		assertNull(notifications.getNotification(12346));

		// Turning the app guard off restarts the guard with app_guard false.
		tap(view, 0);
		assertFalse(db.isAppInfoEnabled("app_guard"));
		assertFalse(nextGuardStart().getBooleanExtra("app_guard", true));

		tap(view, 1);
		assertTrue(db.isAppInfoEnabled("file_guard"));
		// The second tap turns the file guard back off. With start on boot also turned off, the
		// guard service is stopped.
		tap(view, 1);
		tap(view, 2);
		assertFalse(db.isAppInfoEnabled("file_guard") || db.isAppInfoEnabled("onboot"));
		assertEquals(ServiceGuard.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// the switches are read back on the next start
		ServiceView again = Robolectric.setupActivity(ServiceView.class);
		// All four read back off, including the icon turned off earlier.
		assertFalse(box(again, 0).isChecked() || box(again, 1).isChecked() || box(again, 2).isChecked() || box(again, 3).isChecked());
	}

	@Test
	public void appGuardOffWithTheIconOnWarnsThatProtectionIsOff() {
		ServiceView view = Robolectric.setupActivity(ServiceView.class);
		// Only the app guard goes off while the icon stays on. A warning toast appears and the
		// notification text changes to the yellow state.
		tap(view, 0);
		assertEquals(view.getString(R.string.guard_off), ShadowToast.getTextOfLatestToast());
		assertNotNull(notifications.getNotification(12346));
		assertEquals(view.getString(R.string.state_yellow),
				shadowOf(notifications.getNotification(12346)).getContentText().toString());
	}
}

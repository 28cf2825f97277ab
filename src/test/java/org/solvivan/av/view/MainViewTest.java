/*
 * Starts MainView with the first_start2 setting on or off and checks the menu, the licence
 * agreement and the status button. Accepting the agreement saves the setting, writes the engine
 * files, turns on protection and schedules a daily update alarm. Rejecting it closes the app. The
 * status button's text and target follow a fixed order of checks: detections, then licence expiry,
 * then app guard.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.ServiceGuard;
import org.solvivan.antivirus.UpdateService;

/** The main screen: its menu, the agreement on first start and the status button. */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads and writes the same stored flags MainView uses, so a test can set state before
	 * starting the screen.
	 */
	private final ScanDatabase db = new ScanDatabase(app);

	private MainView start(boolean firstStart) {
		// The stored flag decides whether the agreement dialog is shown; it is committed before
		// the activity starts.
		app.getSharedPreferences("settings", 0).edit().putBoolean("first_start2", firstStart).commit();
		MainView view = Robolectric.setupActivity(MainView.class);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static void assertMenu(MainView view) {
		ListView list = (ListView) view.findViewById(R.id.listViewScan);
		ListAdapter adapter = list.getAdapter();
		// Eight rows are expected: seven screens and exit.
		assertEquals(8, adapter.getCount());
		String[] titles = { view.getString(R.string.scan_label), view.getString(R.string.update_vdf),
				view.getString(R.string.privacy), "FireWall", view.getString(R.string.application_managment),
				view.getString(R.string.settings), view.getString(R.string.about_label), view.getString(R.string.exit_label) };
		for (int i = 0; i < 8; i++) {
			View row = adapter.getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.settings_label)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.settings_icon).getVisibility());
			assertNotNull(((android.widget.ImageView) row.findViewById(R.id.settings_icon)).getDrawable());
			// Menu rows reuse a settings layout whose checkbox must stay hidden, while its icon is
			// shown.
			assertNotEquals(View.VISIBLE, row.findViewById(R.id.settings_checkBox).getVisibility());
		}
	}

	@Test
	public void firstStartShowsTheAgreementAndAcceptInstallsTheEngineAndStartsProtection() {
		// Set before the start so the update alarm intent carries wlan_only as true.
		db.updateAppInfoFlag("wlan_only", true);
		MainView view = start(true);
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertEquals(view.getString(R.string.agreemant_caption), shadowOf(eula).getTitle().toString());
		assertTrue(shadowOf(eula).getMessage().toString().contains("LICENCE AGREEMENT"));
		// No service starts while the agreement is still open.
		assertNull(shadowOf(app).getNextStartedService());

		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Accepting clears the flag, so later starts skip the agreement.
		assertFalse(app.getSharedPreferences("settings", 0).getBoolean("first_start2", true));
		assertTrue(new File(app.getFilesDir(), "vdb.db").length() > 0);
		assertTrue(new File(app.getFilesDir(), "rules").exists());
		assertTrue(db.isAppInfoEnabled("app_guard") && db.isAppInfoEnabled("service_icon"));
		assertFalse(db.isAppInfoEnabled("file_guard"));
		// reloadAfterReset: guard, "protected" icon and the daily update alarm in this run
		assertEquals(ServiceGuard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12346));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm repeats once a day and carries the updates and wlan_only extras.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getBooleanExtra("updates", false));
		assertTrue(update.getBooleanExtra("wlan_only", false));
		// With protection on and nothing wrong, the status button is hidden.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.button1).getVisibility());
		assertMenu(view);

		// the next start shows no agreement
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainView.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rejectingTheAgreementClosesTheApp() {
		MainView view = start(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isFinishing());
		// The flag stays true, so the agreement appears again next time.
		assertTrue(app.getSharedPreferences("settings", 0).getBoolean("first_start2", true));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void menuRowsOpenTheirScreensAndTheLastCloses() {
		MainView view = start(false);
		// A normal start with app_guard not turned off starts ServiceGuard.
		assertEquals(ServiceGuard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertMenu(view);
		// Rows 0 to 6 open these screens in order; row 7 closes the main screen.
		Class<?>[] targets = { ScanView.class, UpdateActivity.class, PrivacyView.class, FireWallView.class,
				PorcessView.class, SettingsView.class, AboutView.class };
		ListView list = (ListView) view.findViewById(R.id.listViewScan);
		for (int i = 0; i < targets.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(targets[i].getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(view.isFinishing());
		shadowOf(list).performItemClick(7);
		assertTrue(view.isFinishing());
	}

	@Test
	public void statusButtonWarnsOfDetectionsLicenceAndGuardInThatOrder() {
		// One day in milliseconds, 86,400,000.
		long day = 24L * 60 * 60 * 1000;
		db.updateAppInfoFlag("app_guard", false);
		// Expiry 5.5 days ahead is shown as 5 days, so the part day is dropped.
		db.updateAppInfoLong("expire_date", System.currentTimeMillis() + 5 * day + day / 2);
		db.addDetection("Bad app", "com.example.bad", "Android.Bad", "/data/app/bad.apk", 1);
		MainView view = start(false);
		assertNull(shadowOf(app).getNextStartedService()); // app guard off: no ServiceGuard
		Button status = (Button) view.findViewById(R.id.button1);
		assertEquals(View.VISIBLE, status.getVisibility());
		// A detection comes first, and the button opens the scan details.
		assertEquals(view.getString(R.string.detection), status.getText().toString());
		status.performClick();
		assertEquals(ScanDetailsView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		// Once the detection is deleted, the licence warning comes next and its button opens the
		// shop page.
		db.deleteByPath("detected", "/data/app/bad.apk");
		view.refreshStatus();
		assertEquals(String.format(view.getString(R.string.license_state_yellow), 5L), status.getText().toString());
		status.performClick();
		assertEquals("http://www.vendor.example/shop", shadowOf(view).getNextStartedActivity().getDataString());

		// A date in the past gives the red licence text.
		db.updateAppInfoLong("expire_date", System.currentTimeMillis() - day);
		view.refreshStatus();
		assertEquals(view.getString(R.string.license_state_red), status.getText().toString());

		// An expire date of 0 gives no licence warning, so the guard warning shows and opens
		// ServiceView.
		db.updateAppInfoLong("expire_date", 0);
		view.refreshStatus();
		assertEquals(View.VISIBLE, status.getVisibility());
		assertTrue(status.getTextSize() > 0);
		assertEquals(view.getString(R.string.state_yellow), status.getText().toString());
		status.performClick();
		assertEquals(ServiceView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

		// With the guard back on and nothing else to report, the button is hidden.
		db.updateAppInfoFlag("app_guard", true);
		view.refreshStatus();
		assertEquals(View.INVISIBLE, status.getVisibility());
	}
}

/*
 * Robolectric tests for SettingsView and its ten rows. They seed detections, a whitelisted path, a
 * detected path and a quarantine file, then check each row's count or icon and the activity each
 * row starts. A password stored under "Password" in the FireWallPrefs preferences gates entry
 * through PasswordDialog. answer drives that dialog, and the last row sets or clears the password.
 * A final test checks that the bug report mail is built.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.PasswordDialog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

/** The settings hub, the password on entry and setting or removing the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences fireWallPrefs = app.getSharedPreferences("FireWallPrefs", 0);

	private static SettingsView start() {
		SettingsView view = Robolectric.setupActivity(SettingsView.class);
		// Idles so that a password prompt posted during start is showing before the test looks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Types into the latest PasswordDialog and presses OK (or Cancel when text is null). */
	private static void answer(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless a password dialog is open, so a missing prompt is caught here and not at
		// the click.
		assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
		if (text != null)
			((EditText) dialog.findViewById(R.id.pass_input)).setText(text);
		dialog.findViewById(text != null ? R.id.pass_ok : R.id.pass_cancel).performClick();
		// Runs what OK or Cancel posted, such as a new prompt or a finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTenRowsWithCountsAndEachRowOpensItsScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File quarantine = new File(app.getExternalCacheDir(), "quarantine");
		quarantine.mkdirs();
		// One file in the quarantine folder under the external cache gives the first row its count
		// of 1.
		new File(quarantine, "a.wgq").createNewFile();
		ScanDatabase db = new ScanDatabase(app);
		db.addDetection("One", "hash", "Det.One", "/sdcard/one", 0);
		db.addDetection("Two", "hash", "Det.Two", "/sdcard/two", 0);
		db.addDetection("Three", "hash", "Det.Three", "/sdcard/three", 0);
		db.whitelistDetection("/sdcard/three");
		db.addDetectedPath("Boot", "com.example.boot");

		SettingsView view = start();
		ListView list = (ListView) view.findViewById(R.id.listViewSettings);
		ListAdapter adapter = list.getAdapter();
		assertEquals(10, adapter.getCount());
		// Expected counts by row: 1 quarantine file, 1 whitelisted path, 2 remaining detections
		// and, at index 7, the one detected path. null marks rows that show an icon and no count.
		String[] counts = { "1", "1", "2", null, null, null, null, "1", null, null };
		for (int i = 0; i < 10; i++) {
			View row = adapter.getView(i, null, list);
			// Rows with a count show their icon in view_icon. The others show it in settings_icon
			// and keep the checkbox hidden.
			ImageView icon = (ImageView) row.findViewById(counts[i] != null ? R.id.view_icon : R.id.settings_icon);
			assertEquals(View.VISIBLE, icon.getVisibility());
			assertNotNull(icon.getDrawable());
			if (counts[i] != null)
				assertEquals(counts[i], ((TextView) row.findViewById(R.id.label2)).getText().toString());
			else
				assertNotEquals(View.VISIBLE, row.findViewById(R.id.settings_checkBox).getVisibility());
		}
		assertEquals(view.getString(R.string.password),
				((TextView) adapter.getView(9, null, list).findViewById(R.id.settings_label)).getText().toString());

		Class<?>[] targets = { QManagerView.class, IgnoreListView.class, ScanDetailsView.class, ServiceView.class,
				StatisticView.class, ScanSettingsView.class, UpdateServiceView.class, AutorunBlockerView.class,
				ReportSuspiciousView.class };
		// Each of the first nine rows starts one screen, in the order of targets.
		for (int i = 0; i < targets.length; i++) {
			shadowOf(list).performItemClick(i);
			assertEquals(targets[i].getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		}
		// The tenth row opens PasswordDialog instead of starting a screen.
		shadowOf(list).performItemClick(9);
		assertNull(shadowOf(view).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
	}

	@Test
	public void storedPasswordIsAskedAgainUntilRightAndCancelLeaves() {
		// A preset password makes the screen prompt on start.
		fireWallPrefs.edit().putString("Password", "secret").commit();
		SettingsView view = start();
		Dialog first = ShadowDialog.getLatestDialog();
		answer("wrong");
		// A wrong answer opens a new prompt instead of closing the screen.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertFalse(view.isFinishing());
		answer("secret");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(view.isFinishing());
		// After the right answer the full list is usable.
		assertEquals(10, ((ListView) view.findViewById(R.id.listViewSettings)).getAdapter().getCount());

		SettingsView other = start();
		// Cancel on the entry prompt finishes the screen and kills the process.
		answer(null);
		assertTrue(other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lastRowSetsAndAnEmptyEntryRemovesThePassword() {
		SettingsView view = start();
		assertNull(ShadowDialog.getLatestDialog()); // no password: no prompt
		ListView list = (ListView) view.findViewById(R.id.listViewSettings);

		shadowOf(list).performItemClick(9);
		answer("1234");
		// OK stores the typed text as the password and shows a toast.
		assertEquals("1234", fireWallPrefs.getString("Password", null));
		assertEquals(view.getString(R.string.passdefined), ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(9);
		// Cancel leaves the stored password unchanged.
		answer(null);
		assertEquals("1234", fireWallPrefs.getString("Password", null));

		shadowOf(list).performItemClick(9);
		// An empty entry stores an empty string, which counts as no password.
		answer("");
		assertEquals("", fireWallPrefs.getString("Password", null));
		assertEquals(view.getString(R.string.passremoved), ShadowToast.getTextOfLatestToast());
		Dialog last = ShadowDialog.getLatestDialog();
		// Opening again shows no new dialog, so the latest dialog is still the earlier one.
		start();
		assertSame(last, ShadowDialog.getLatestDialog()); // removed: no prompt any more
	}

	@Test
	public void bugReportWithoutADebugLogStillBuildsTheMail() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsView view = start();
		// No debug log file is created here, yet sendBugReport still starts a chooser.
		view.sendBugReport();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		// The mail intent travels inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("AppVersion: "));
	}
}

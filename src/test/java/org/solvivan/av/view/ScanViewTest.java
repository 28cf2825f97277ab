/*
 * Robolectric tests for ScanView and DirectoryView. They cover the six scan rows, starting and
 * cancelling a scan, the init-error ending and the pro-only path row. They also cover the rating
 * prompt driven by scan_count in the "settings" preferences, and a folder pick whose path returns
 * to ScanView through onActivityResult. Scan work runs on another thread, so the tests poll
 * ScanView.scanning and the latest dialog, alternating short sleeps with idling the main looper.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.solvivan.antivirus.Engine;
import org.solvivan.antivirus.R;
import org.solvivan.av.adapter.AppListItem;

@RunWith(RobolectricTestRunner.class)
public class ScanViewTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);

	private static View row(ScanView v, int position) {
		ListView list = (ListView) v.findViewById(R.id.listViewScan);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it
		// works whether or not the list has been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static AlertDialog dialog() {
		// Idles first so that a dialog posted to the looper is shown. The result is null when no
		// dialog has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void scanRowsCancelAndEngineInitErrorEndTheScanCleanly() throws Exception {
		ScanView v = Robolectric.setupActivity(ScanView.class);
		// Six rows: 0 is the apps box, 2 the path row, 3 the totals and time labels, 4 a row
		// without a visible box and 5 the progress bar.
		assertEquals(6, ((ListView) v.findViewById(R.id.listViewScan)).getAdapter().getCount());
		CheckBox apps = (CheckBox) row(v, 0).findViewById(R.id.settings_checkBox);
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertTrue(apps.isChecked());
		assertEquals(View.INVISIBLE, row(v, 4).findViewById(R.id.settings_checkBox).getVisibility());
		assertEquals(v.getString(R.string.scanned_total), ((TextView) row(v, 3).findViewById(R.id.labelText1)).getText().toString());
		assertEquals(v.getString(R.string.scan_time), ((TextView) row(v, 3).findViewById(R.id.labelText4)).getText().toString());
		assertNotNull(row(v, 5).findViewById(R.id.progressBar));

		Button button = (Button) v.findViewById(R.id.button1);
		// Engine.init is synchronized: holding the engine keeps the scan in its START state.
		synchronized (Engine.getInstance(v)) {
			// The first click starts a scan of apps only. The second click comes while init is
			// still blocked and moves the state to CANCELED.
			button.performClick();
			assertTrue(v.scanApps);
			assertFalse(v.scanStorage);
			button.performClick();
			assertEquals(ScanState.CANCELED, v.state);
			// Advances the clock 10 ms so the posted update to the button text runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			assertEquals(v.getString(R.string.aborted), button.getText().toString());
		}
		// The data-file names are blank, so Engine.init fails and the scan ends in the init-error dialog.
		for (int i = 0; i < 500 && (ScanView.scanning || dialog() == null); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		assertEquals(ScanState.INIT_ERROR, v.state);
		assertEquals(v.getString(R.string.init_error), message(dialog()));
		assertEquals(v.getString(R.string.scanning), button.getText().toString());
		// Even a scan that ends in the init error records last_scan.
		assertTrue(prefs.getLong("last_scan", 0) > 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog().isShowing());
		// A second scan starts after the dialog is dismissed. The loop below waits for it to end
		// so no scan thread outlives the test.
		button.performClick();
		assertTrue(ScanView.scanning);
		for (int i = 0; i < 500 && ScanView.scanning; i++)
			Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void scanFromPathStaysBehindTheProGate() {
		ScanView v = Robolectric.setupActivity(ScanView.class);
		View row = row(v, 2);
		CheckBox box = (CheckBox) row.findViewById(R.id.settings_checkBox);
		box.performClick();
		// The click is undone: neither the box nor the item's checked flag turns on, and a dialog
		// explains why.
		assertFalse(box.isChecked());
		ListAdapter adapter = ((ListView) v.findViewById(R.id.listViewScan)).getAdapter();
		assertFalse(((AppListItem) adapter.getItem(2)).checked);
		assertEquals(v.getString(R.string.pro_version_only), message(dialog()));
	}

	@Test
	public void ratingPromptEveryFifthOpeningUntilRated() {
		// With 4 stored, this opening shows no prompt and the next one does. The values 10 and 15
		// preset below prompt as well, in line with every fifth opening.
		prefs.edit().putInt("scan_count", 4).commit();
		Robolectric.setupActivity(ScanView.class);
		assertNull(dialog());
		// 5th opening: Not now without "remember" stores nothing
		Robolectric.setupActivity(ScanView.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rating_msg), message(dialog()));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("rating"));
		// 10th: Not now with "remember" ticked stores it
		prefs.edit().putInt("scan_count", 10).commit();
		Robolectric.setupActivity(ScanView.class);
		((CheckBox) shadowOf(dialog()).getView()).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("rating", false));
		// OK stores it and opens the store page
		prefs.edit().putInt("scan_count", 15).putBoolean("rating", false).commit();
		ScanView v = Robolectric.setupActivity(ScanView.class);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("rating", false));
		Intent store = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link must end with the app's package id.
		assertTrue(store.getData().toString().endsWith("id=org.solvivan.av"));
	}

	@Test
	public void directoryPickerBrowsesAndReturnsThePath() {
		// The storage must be mounted for the picker to list the Music folder made below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		new File(music, "Rock").mkdirs();
		ActivityController<DirectoryView> c = Robolectric.buildActivity(DirectoryView.class).setup();
		DirectoryView d = c.get();
		ListView list = (ListView) d.findViewById(R.id.listview);
		// Only Music exists under the storage root, so the picker lists exactly one entry.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("path: " + music.getAbsolutePath(), ((TextView) d.findViewById(R.id.item_selected_path)).getText().toString());
		assertEquals("Rock", ((File) list.getAdapter().getItem(0)).getName());
		// Opens Rock. The back button then puts the selected path back to Music.
		list.performItemClick(null, 0, 0);
		d.findViewById(R.id.dir_bar_back).performClick();
		assertEquals("path: " + music.getAbsolutePath(), ((TextView) d.findViewById(R.id.item_selected_path)).getText().toString());
		d.findViewById(R.id.dir_bar_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());
		ScanView v = Robolectric.setupActivity(ScanView.class);
		// Feeds the picker's result intent straight into ScanView with request code 1.
		v.onActivityResult(1, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(music.getAbsolutePath(), v.selectedPath);
		// The path row shortens the chosen path to its last folder after "/.../".
		assertEquals("/.../Music", ((AppListItem) ((ListView) v.findViewById(R.id.listViewScan)).getAdapter().getItem(2)).title);
		// picking a path before any scan ends no scan
		assertFalse(prefs.contains("last_scan"));
	}

	@Test
	public void upFromAStartFolderThatCannotBeListedGoesToTheRoot() {
		File sd = Environment.getExternalStorageDirectory();
		// Deleting the storage folder leaves the picker a start folder it cannot list.
		sd.delete();
		assertFalse(sd.exists());
		DirectoryView d = Robolectric.setupActivity(DirectoryView.class);
		// Going up from there lands on the file system root.
		d.findViewById(R.id.dir_bar_back).performClick();
		assertEquals("path: /", ((TextView) d.findViewById(R.id.item_selected_path)).getText().toString());
	}
}

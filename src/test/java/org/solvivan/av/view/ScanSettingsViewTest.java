/*
 * Robolectric test that opens ScanSettingsView and checks the starting state of its four boxes. It
 * clicks each box, then reads the values back from the "settings" preferences, from ScanDatabase
 * and from AvUtils.getScanFlags. Finally it opens a new screen to see the flipped states.
 */
package org.solvivan.av.view;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.util.AvUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four scan settings boxes are stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingsViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles after setup so the list has its rows before they are read by index.
	 */
	private static ListView open() {
		ScanSettingsView view = Robolectric.setupActivity(ScanSettingsView.class);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) view.findViewById(R.id.listViewSacnSettings);
	}

	private static void assertBoxes(ListView list, boolean... checked) {
		// The row count must match the number of expected states, so an extra or missing row fails
		// before any box is read.
		assertEquals(checked.length, list.getChildCount());
		for (int i = 0; i < checked.length; i++)
			assertEquals("box " + i, checked[i], ((CheckBox) list.getChildAt(i).findViewById(R.id.settings_checkBox)).isChecked());
	}

	@Test
	public void theBoxesAreStoredAndReadBack() {
		ListView list = open();
		// the fourth box has a blank key and shows the adware value
		assertBoxes(list, false, false, true, true);
		for (int i = 0; i < 4; i++) {
			CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.settings_checkBox);
			// Marks the box pressed before clicking it, as a real touch would.
			box.setPressed(true);
			box.performClick();
		}
		SharedPreferences prefs = app.getSharedPreferences("settings", 0);
		assertTrue(prefs.getBoolean("win_autorun", false));
		assertTrue(prefs.getBoolean("archives", false));
		// The archives box is stored under two different keys: "archives" in preferences and
		// "scan_archives" in the database.
		ScanDatabase db = new ScanDatabase(app);
		assertTrue(db.isAppInfoEnabled("win_autorun"));
		assertTrue(db.isAppInfoEnabled("scan_archives"));
		assertFalse(db.isAppInfoEnabled("adware"));
		// archives add their own bit to the engine's flags, adware's bit stays off
		assertEquals(4, AvUtils.getScanFlags(app));

		// A fresh screen reads the stored values back, so every box shows its flipped state.
		assertBoxes(open(), true, true, false, false);
	}
}

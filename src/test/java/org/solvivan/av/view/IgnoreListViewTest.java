/*
 * Fills the ignore list with a file detection and an app detection, marks one for removal through
 * its row spinner, and applies. Afterwards only the other entry stays on the list and in the
 * database.
 */
package org.solvivan.av.view;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ignore list: entries chosen for removal leave it. */
@RunWith(RobolectricTestRunner.class)
public class IgnoreListViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void removedEntriesLeaveTheIgnoreList() {
		// A new ScanDatabase on the same context reads the same stored data the screen uses.
		ScanDatabase store = new ScanDatabase(app);
		// Type 0 is given to the file path entry and 1 to the app package entry; both are then
		// whitelisted by path.
		store.addDetection("/sdcard/a.bin", "hash", "Test.A", "/sdcard/a.bin", 0);
		store.addDetection("Bad app", "com.example.b", "Test.B", "/data/app/b.apk", 1);
		store.whitelistDetection("/sdcard/a.bin");
		store.whitelistDetection("/data/app/b.apk");
		IgnoreListView view = Robolectric.setupActivity(IgnoreListView.class);
		// Idles the looper so the rows posted during setup are laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) view.findViewById(R.id.listViewQM);
		// Three rows for two entries: the third holds the apply button clicked below.
		assertEquals(3, list.getChildCount());
		assertEquals("Test.A", ((TextView) list.getChildAt(0).findViewById(R.id.qm_label1)).getText().toString());
		((Spinner) list.getChildAt(0).findViewById(R.id.qm_spinn)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(2).findViewById(R.id.imageButtonApply).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// After apply the removed row is gone, and the app entry moves to the top.
		assertEquals(2, list.getChildCount());
		assertEquals("Test.B", ((TextView) list.getChildAt(0).findViewById(R.id.qm_label1)).getText().toString());
		// The file path is no longer whitelisted, while the app stays whitelisted.
		assertFalse(new ScanDatabase(app).isWhitelisted("/sdcard/a.bin"));
		assertTrue(new ScanDatabase(app).isWhitelisted("/data/app/b.apk"));
	}
}

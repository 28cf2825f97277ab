/*
 * Robolectric test that seeds the "settings" preferences and ScanDatabase's last_update, then
 * opens StatisticView. It checks the label and value of each of the four pairs in the single row.
 * The two times are formatted with the same pattern the screen is expected to use.
 */
package org.solvivan.av.view;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The statistics row shows last detection, totals, last scan and last update. */
@RunWith(RobolectricTestRunner.class)
public class StatisticViewTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theRowShowsLastDetectionTotalsLastScanAndLastUpdate() {
		// Two fixed epoch-millisecond times. They are compared only after formatting in the
		// default time zone, so the test does not depend on the zone.
		long scan = 1600000000000L, update = 1650000000000L;
		// an empty last find as it comes from storage: equal to "" but not the same object
		app.getSharedPreferences("settings", 0).edit().putString("last_found", new String(""))
				.putInt("detection_count", 3).putLong("last_scan", scan).commit();
		new ScanDatabase(app).updateAppInfoLong("last_update", update);
		StatisticView view = Robolectric.setupActivity(StatisticView.class);
		shadowOf(Looper.getMainLooper()).idle();
		View row = ((ListView) view.findViewById(R.id.listViewSettings)).getChildAt(0);

		// SimpleDateFormat uses the default locale and zone on both sides, so the expected and
		// shown strings match.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		assertEquals(view.getString(R.string.last_detection), text(row, R.id.labelText1));
		// The empty last find must show the R.string.no text. This holds only if the screen
		// compares it by content and not by reference.
		assertEquals(view.getString(R.string.no), text(row, R.id.labelValue1));
		assertEquals(view.getString(R.string.detected_total), text(row, R.id.labelText2));
		// detection_count 3 is shown as the plain number.
		assertEquals("3", text(row, R.id.labelValue2));
		assertEquals(view.getString(R.string.last_scan), text(row, R.id.labelText3));
		assertEquals(f.format(scan), text(row, R.id.labelValue3));
		assertEquals(view.getString(R.string.last_update), text(row, R.id.labelText4));
		assertEquals(f.format(update), text(row, R.id.labelValue4));
	}
}

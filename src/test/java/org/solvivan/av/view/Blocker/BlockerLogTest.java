/*
 * Drives the block log screen and its settings screen through Robolectric, with a ScanDatabase
 * that the tests fill directly. The first test stores one event of each type and checks each row's
 * icon, number and time text, and that only an SMS row opens a dialog. The second checks that the
 * empty-list button clears every entry whether or not the 30-day box is ticked.
 */
package org.solvivan.av.view.Blocker;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.DatabaseHelper;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The block log and its settings. */
@RunWith(RobolectricTestRunner.class)
public class BlockerLogTest {
	/**
	 * Built on the same application context as the screens, so events added here are what the
	 * activities read back.
	 */
	private final ScanDatabase store = new ScanDatabase(RuntimeEnvironment.getApplication());

	@Test
	public void eventsAreListedWithIconsAndAnSmsRowShowsItsText() {
		// The icon table below pairs the codes 1, 2 and 3 with call-in, call-out and SMS icons;
		// only the SMS event carries text.
		store.addEvent("1705551234", "", 1);
		store.addEvent("30111222", "", 2);
		store.addEvent("+4930999", "Cheap loans", 3);
		BlockerLogView view = Robolectric.setupActivity(BlockerLogView.class);
		ListView list = (ListView) view.findViewById(R.id.listViewSettings);
		// Lays out the adapter's rows so that getChildAt returns views; a ListView has no children
		// in Robolectric until this is called.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		// Rows appear in insertion order here, so event i is expected to show icons[i].
		int[] icons = { R.drawable.callin_b, R.drawable.callout_b, R.drawable.sms };
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], shadowOf(list.getChildAt(i).findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		assertEquals("+4930999", ((TextView) list.getChildAt(2).findViewById(R.id.text1)).getText().toString());
		// The second line holds the time, then the date, in the pattern HH:mm:ss dd.MM.yyyy.
		assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.text2)).getText().toString()
				.matches("\\d\\d:\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.\\d{4}"));

		shadowOf(list).performItemClick(0);
		// A call row opens no dialog, so no alert dialog exists yet in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(list).performItemClick(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Blocked SMS", shadowOf(dialog).getTitle().toString());
		assertEquals("Cheap loans", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void emptyListClearsAllEntriesWithTheBoxTickedOrNot() {
		store.addEvent("1705551234", "", 1);
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Written with raw SQL rather than addEvent so the time can be set to 31 days ago (31 ×
		// 86,400,000 ms), one day past the 30-day limit.
		db.execSQL("insert into events (number, text, type, time) values (?,?,?,?)",
				new Object[] { "30111222", "", 2, System.currentTimeMillis() - 31L * 86400000L });
		db.close();
		EventSettingsView view = Robolectric.setupActivity(EventSettingsView.class);
		ListView list = (ListView) view.findViewById(R.id.listViewSettings);
		shadowOf(list).populateItems();
		Button empty = (Button) list.getChildAt(0).findViewById(R.id.button1);
		assertEquals("Empty list", empty.getText().toString());
		assertEquals("Delete entries after 30 days",
				((TextView) list.getChildAt(1).findViewById(R.id.settings_label)).getText().toString());
		CheckBox box = (CheckBox) list.getChildAt(1).findViewById(R.id.settings_checkBox);
		// Ticking the box stores the del_after_30days flag in the app info.
		box.performClick();
		assertTrue(store.isAppInfoEnabled("del_after_30days"));
		// Emptying clears the fresh entry as well as the old one, so the button does not depend on
		// the age setting.
		empty.performClick();
		assertEquals(0, store.getEvents().size());
		// The box is unticked again, and the next empty must still clear a newly added entry.
		box.performClick();
		store.addEvent("1705551234", "", 1);
		empty.performClick();
		assertEquals(0, store.getEvents().size());
	}
}

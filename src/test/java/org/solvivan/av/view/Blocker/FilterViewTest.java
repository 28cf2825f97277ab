/*
 * Checks the tab hosts for call blocking and SMS filtering, adding numbers by hand and from the
 * call log, and a contact pick. A nested ContentProvider answers both the call log and the
 * contacts queries with fixed rows. It also keeps the last cursor it built, so a test can check
 * that a screen closed it. Numbers saved through AddContactView are then ticked, saved, reloaded
 * and removed on FilterView, with each step checked against ScanDatabase.
 */
package org.solvivan.av.view.Blocker;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.adapter.BlockRule;
import org.solvivan.av.view.AddContactView;
import org.solvivan.av.view.Filter.FilterTabs;
import org.solvivan.av.view.Filter.SMSFilterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.AutoScanTest.hasLauncherEntry;

/** The numbers to block and the two tab hosts' launcher entries. */
@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {
	/**
	 * Shares the application context with the screens, so the test sees every rule they save.
	 */
	private final ScanDatabase store = new ScanDatabase(RuntimeEnvironment.getApplication());

	@Test
	public void blockerAndFilterTabsHaveLauncherEntriesAndThreeTabs() {
		// hasLauncherEntry comes from AutoScanTest and checks the manifest for a launcher intent
		// filter on the class.
		assertTrue(hasLauncherEntry(BlockerView.class));
		assertTrue(hasLauncherEntry(FilterTabs.class));
		// The helper returns the indicator label, a space, then the target activity's class name,
		// so one string checks both.
		assertEquals("Call blocker " + FilterView.class.getName(), tab(Robolectric.setupActivity(BlockerView.class), "Blocker"));
		assertEquals("SMS filter " + SMSFilterView.class.getName(), tab(Robolectric.setupActivity(FilterTabs.class), "Filter"));
		// Both hosts carry the same Log and Settings tabs, which point at the same two activities;
		// the log tab's tag differs from its label.
		for (TabActivity host : new TabActivity[] { Robolectric.setupActivity(BlockerView.class), Robolectric.setupActivity(FilterTabs.class) }) {
			assertEquals("Log " + BlockerLogView.class.getName(), tab(host, "Protokoll"));
			assertEquals("Settings " + EventSettingsView.class.getName(), tab(host, "Settings"));
		}
	}

	private static String tab(TabActivity host, String tag) {
		// Looks the tab up by its tag, not by its label.
		TabHost.TabSpec spec = shadowOf(host.getTabHost()).getSpecByTag(tag);
		return shadowOf(spec).getIndicatorLabel() + " " + shadowOf(spec).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void numbersAreAddedTickedSavedShownAgainAndRemoved() {
		AddContactView add = Robolectric.setupActivity(AddContactView.class);
		((EditText) add.findViewById(R.id.editText1)).setText("0049 170-555 1234");
		add.findViewById(R.id.bnOK).performClick();
		assertTrue(add.isFinishing());
		// Registers Device under the call_log authority so that CallLogView reads the three fixed
		// calls.
		Robolectric.setupContentProvider(Device.class, "call_log");
		add = Robolectric.setupActivity(AddContactView.class);
		add.findViewById(R.id.bnCaller).performClick();
		// The caller button starts CallLogView for a result, and that same intent is used to build
		// the screen.
		Intent callLog = shadowOf(add).getNextStartedActivityForResult().intent;
		CallLogView log = Robolectric.buildActivity(CallLogView.class, callLog).setup().get();
		ListView calls = (ListView) log.findViewById(R.id.listViewSettings);
		shadowOf(calls).populateItems();
		// Three calls from two numbers give two rows, so repeat calls from one number are merged;
		// the withheld "-1" call is newest and comes first.
		assertEquals(2, calls.getChildCount());
		assertEquals("Unknown Withheld number", ((TextView) calls.getChildAt(0).findViewById(R.id.labelName)).getText()
				+ " " + ((TextView) calls.getChildAt(0).findViewById(R.id.labelNumber)).getText());
		// Picking the second row, the number called twice, ends the screen with a result.
		shadowOf(calls).performItemClick(1);
		assertTrue(log.isFinishing());
		// Robolectric does not deliver the result by itself, so the log's result code and intent
		// are handed to the add screen by hand before OK.
		shadowOf(add).receiveResult(callLog, shadowOf(log).getResultCode(), shadowOf(log).getResultIntent());
		add.findViewById(R.id.bnOK).performClick();

		FilterView view = Robolectric.setupActivity(FilterView.class);
		ListView list = rows(view);
		assertEquals(2, list.getChildCount());
		// The typed number gets the name "Unknown", while the call-log number keeps its caller
		// name and "030 111-222" becomes 30111222.
		assertEquals("Unknown 491705551234", text(list, 0));
		assertEquals("Bob 30111222", text(list, 1));
		// Each column's box sets one flag, and getNumbersBy selects the rules by that flag name.
		list.getChildAt(0).findViewById(R.id.box_call_in).performClick();
		list.getChildAt(1).findViewById(R.id.box_sms).performClick();
		view.findViewById(R.id.actionbarSave).performClick();
		assertEquals("491705551234", ((BlockRule) store.getNumbersBy("call_in").get(0)).number);
		assertEquals("30111222", ((BlockRule) store.getNumbersBy("sms").get(0)).number);

		// a later visit shows the stored flags and its Save keeps the boxes it did not touch
		view = Robolectric.setupActivity(FilterView.class);
		list = rows(view);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.box_call_in)).isChecked());
		list.getChildAt(0).findViewById(R.id.box_call_out).performClick();
		view.findViewById(R.id.actionbarSave).performClick();
		// Each count stays 1: the second Save kept call_in and sms from the stored flags and added
		// only call_out.
		assertEquals(1, store.getNumbersBy("call_in").size());
		assertEquals(1, store.getNumbersBy("call_out").size());
		assertEquals(1, store.getNumbersBy("sms").size());

		// box_select marks a row for removal, not for blocking.
		list.getChildAt(1).findViewById(R.id.box_select).performClick();
		view.findViewById(R.id.actionbarRemove).performClick();
		assertEquals(1, rows(view).getChildCount());
		// Removal deletes the rule from the database as well as from the list.
		assertFalse(store.hasNumber("30111222"));
		view.findViewById(R.id.actionbarAdd).performClick();
		// The add action starts AddContactView without waiting for a result.
		assertEquals(AddContactView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	/** A contact pick reads through the content resolver and leaves no closed managed cursor behind. */
	@Test
	public void contactPickLeavesNoClosedManagedCursorAndCutsLongNames() {
		// The same provider serves the contacts authority; the query URI's path decides which rows
		// come back.
		Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
		AddContactView add = Robolectric.setupActivity(AddContactView.class);
		add.findViewById(R.id.bnContacte).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result points at contact 7, the provider's only contact.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The number from the phone query fills the field with its spaces and dash kept; cleaning
		// happens only when it is saved.
		assertEquals("0171 22-33", ((EditText) add.findViewById(R.id.editText1)).getText().toString());
		// a managed cursor that the screen closed would be requeried, and throw, when the screen restarts
		for (Cursor c : shadowOf(add).getManagedCursors())
			assertFalse(c.isClosed());
		// On save, "0171 22-33" becomes 1712233 and the 30-character display name is cut to its
		// first 20 characters plus "...".
		add.findViewById(R.id.bnOK).performClick();
		assertEquals("Alice Example with a...", ((BlockRule) store.getNumbers().get(0)).name);
		assertEquals("1712233", ((BlockRule) store.getNumbers().get(0)).number);
	}

	@Test
	public void callLogScreenClosesItsCursor() {
		// Only the call log is needed here; Device.last then holds the cursor the screen's query
		// got.
		Robolectric.setupContentProvider(Device.class, "call_log");
		Robolectric.setupActivity(CallLogView.class);
		// The screen must close its cursor by the end of setup.
		assertTrue(Device.last.isClosed());
	}

	/**
	 * Shared by FilterView checks, and by the view passed back in after removal, to lay out the
	 * rows before reading them.
	 */
	private static ListView rows(Activity view) {
		ListView list = (ListView) view.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Joins a row's name and number with a space, the form the assertions compare against.
	 */
	private static String text(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.itemtext)).getText() + " "
				+ ((TextView) list.getChildAt(row).findViewById(R.id.itemnuber)).getText();
	}

	/**
	 * The device's contacts and call log providers: one contact (id 7) with one
	 * phone number; three calls from two numbers, one of them withheld, newest first.
	 */
	public static class Device extends ContentProvider {
		/**
		 * Static, so it outlives each query; every call to rows overwrites it, so it holds the
		 * most recent cursor only.
		 */
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Call log rows are given newest first by date (300, 200, 100); the withheld entry has
			// number "-1" and no name.
			if (uri.getAuthority().equals("call_log"))
				return rows(new String[] { "_id", "number", "name", "date", "type" }, new Object[][] { { 2, "-1", "", 300, 3 },
						{ 3, "030 111-222", "Bob", 200, 2 }, { 1, "030 111-222", "Bob", 100, 1 } });
			// A path under /data/phones is the phone-number lookup; any other contacts query gets
			// the single contact row.
			if (uri.getPath().startsWith("/data/phones"))
				return rows(new String[] { "data1" }, new Object[][] { { "0171 22-33" } });
			return rows(new String[] { "_id", "display_name", "has_phone_number" },
					new Object[][] { { 7, "Alice Example with a long name", "1" } });
		}

		private static Cursor rows(String[] columns, Object[][] rows) {
			MatrixCursor c = new MatrixCursor(columns);
			// Stored before the rows are added, so the cursor returned and the one kept are the
			// same object.
			last = c;
			for (Object[] row : rows)
				c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The tests only query, so the type lookup and the write methods return null or 0 and
			// change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

/*
 * Covers adding SMS text filters through FilterAddView, saving them as SMS filters, and removing
 * them on SMSFilterView, with each step checked in ScanDatabase. A second test sets the SMS-only
 * flags on the database directly and reads the entry back.
 */
package org.solvivan.av.view.Blocker;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.av.view.Filter.FilterAddView;
import org.solvivan.av.view.Filter.SMSFilterView;
import org.solvivan.av.view.Filter.SmsFilterEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS text filters. */
@RunWith(RobolectricTestRunner.class)
public class SmsFilterTest {

	@Test
	public void filtersAreAddedSavedAndRemovedAndAnEmptyTextIsRefused() {
		ScanDatabase store = new ScanDatabase(RuntimeEnvironment.getApplication());
		SMSFilterView view = Robolectric.setupActivity(SMSFilterView.class);
		// The add action only starts FilterAddView; Robolectric does not run it, so the test sets
		// that screen up itself next.
		view.findViewById(R.id.actionbarAdd).performClick();
		assertEquals(FilterAddView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
		FilterAddView add = Robolectric.setupActivity(FilterAddView.class);
		((EditText) add.findViewById(R.id.editText1)).setText("Free PRIZE");
		// A filled-in text is stored and the add screen finishes.
		add.findViewById(R.id.bnOK).performClick();
		assertTrue(add.isFinishing());
		// A second add screen saved with its field left empty stores nothing, so the count stays
		// at 1.
		Robolectric.setupActivity(FilterAddView.class).findViewById(R.id.bnOK).performClick();
		assertEquals(1, store.getFilters().size());

		view = Robolectric.setupActivity(SMSFilterView.class);
		ListView list = rows(view);
		assertEquals(1, list.getChildCount());
		// The text is stored in lower case: "Free PRIZE" is listed as "free prize".
		assertEquals("free prize", ((TextView) list.getChildAt(0).findViewById(R.id.itemtext)).getText().toString());
		// A new filter is not an SMS filter until Save is pressed.
		assertEquals(0, store.getFilterTextsBy("sms").size());
		view.findViewById(R.id.actionbarSave).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Save stores the listed filter under the sms type and confirms with a toast.
		assertEquals("free prize", ((SmsFilterEntry) store.getFilterTextsBy("sms").get(0)).name);

		// Marking the row and pressing Remove deletes the filter from the list and from the
		// database.
		list.getChildAt(0).findViewById(R.id.box_select).performClick();
		view.findViewById(R.id.actionbarRemove).performClick();
		assertEquals(0, rows(view).getChildCount());
		assertEquals(0, store.getFilters().size());
	}

	@Test
	public void savedFilterIsListedAsSmsOnly() {
		ScanDatabase store = new ScanDatabase(RuntimeEnvironment.getApplication());
		store.addFilter("prize");
		// Sets the filter to block SMS only; the entry read back must have smsBlocked set and
		// mmsBlocked clear.
		store.setFilterSmsOnly("prize");
		SmsFilterEntry entry = (SmsFilterEntry) store.getFilters().get(0);
		assertTrue(entry.smsBlocked);
		assertFalse(entry.mmsBlocked);
	}

	private static ListView rows(SMSFilterView view) {
		ListView list = (ListView) view.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		return list;
	}
}

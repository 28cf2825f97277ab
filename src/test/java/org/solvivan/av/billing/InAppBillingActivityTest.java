/*
 * Tests InAppBillingActivity's licence list, its buy button and its setup-failure dialog. Rows are
 * read through the activity's adapter, and messages through the latest alert dialog. The buy test
 * runs against a StandInServer with an empty update folder, so the registration of a paid order
 * gets an answer. The setup test checks that the error dialog stays up until its button is
 * pressed.
 */
package org.solvivan.av.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.a.a.a.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solvivan.antivirus.ErrorLog;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.stubs.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.solvivan.av.view.AutoScanTest.hasLauncherEntry;
import static org.solvivan.av.view.UpdateActivityTest.updateFolder;
import static org.solvivan.av.view.UpdateActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

	@After
	public void reset() {
		// Runs after each test and undoes the calls the tests below make on c.
		c.answerPaid(null);
		c.failSetup(false);
	}

	private static View row(InAppBillingActivity activity, int index) {
		// Builds a fresh row with no convert view, so each call reflects the adapter's current
		// state.
		return activity.adapter.getView(index, null, activity.listView);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void buyNowPurchasesTheTickedLicenceAndOnlyAPaidOrderIsRegistered() throws Exception {
		assertTrue(hasLauncherEntry(InAppBillingActivity.class));
		StandInServer server = StandInServer.start(updateFolder(null, null));
		ErrorLog.baseUrl = server.url();
		InAppBillingActivity activity = Robolectric.setupActivity(InAppBillingActivity.class);
		// Row 0 shows the expire date as --- before any registration, row 2 is the two-year
		// licence ticked before buying, and row 4 holds the buy button.
		assertEquals(activity.getString(R.string.expire_date) + " ---", ((TextView) row(activity, 0).findViewById(R.id.settings_label)).getText().toString());
		assertEquals("2 years licence", ((TextView) row(activity, 2).findViewById(R.id.settings_label)).getText().toString());
		row(activity, 2).findViewById(R.id.settings_checkBox).performClick();
		View buy = row(activity, 4).findViewById(R.id.button1);

		// The first purchase is answered as not paid, so the dialog shows that failure and
		// registerResult stays null.
		buy.performClick();
		assertEquals("In-app Billing fail: Purchase not paid", dialogMessage());
		assertNull(activity.registerResult);

		// Once the order is paid, registration is refused; registerResult holds position 3, row 0
		// shows the failure text, and expire_date stays 0.
		c.answerPaid("GPA.0001");
		buy.performClick();
		waitFor(() -> dialogMessage().equals(activity.getString(R.string.register_fail)));
		assertEquals(3, activity.registerResult.position);
		assertEquals(activity.getString(R.string.register_fail), ((TextView) row(activity, 0).findViewById(R.id.settings_label)).getText().toString());
		assertEquals(0, new ScanDatabase(activity).getAppInfoLong("expire_date"));
		server.stop();
	}

	@Test
	public void failedSetupKeepsItsMessageUntilDismissed() {
		// A failed setup shows billing_not_available without finishing the activity; only the
		// positive button finishes it.
		c.failSetup(true);
		InAppBillingActivity activity = Robolectric.setupActivity(InAppBillingActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.billing_not_available), dialogMessage());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}

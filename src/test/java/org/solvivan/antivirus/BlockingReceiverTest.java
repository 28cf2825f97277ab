/*
 * These tests fill the block list with addNumber and updateNumberStats, send SMS and call
 * broadcasts to the app, and idle the main looper so that BlockingReceiver runs at once. They then
 * check what got through and what was logged as an event. EndCallShadow stands in for
 * TelecomManager.endCall and counts the calls that were ended.
 */
package org.solvivan.antivirus;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.solvivan.av.adapter.BlockEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SMS, incoming and outgoing calls from or to listed numbers are blocked and logged. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingReceiverTest.EndCallShadow.class)
public class BlockingReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ScanDatabase store = new ScanDatabase(app);
	private final List<String> passed = new ArrayList<String>();
	private String resultData;

	/** Records the calls that the app ends, as the device would end them. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		/**
		 * The counter is static, so the test that reads it resets it first.
		 */
		static int ended;

		@Override
		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/**
	 * The flags are given in the order incoming call, outgoing call, SMS.
	 */
	private void list(String number, int callIn, int callOut, int sms) {
		store.addNumber("x", number);
		store.updateNumberStats(number, callIn, callOut, sms);
	}

	@Test
	public void smsFromListedNumberOrWithFilteredTextIsAbortedAndLogged() throws Exception {
		// This stored number has no leading 0, so "+491705551234" matches because it ends with it.
		list("1705551234", 1, 1, 1);
		// SMS is not flagged for this number, so "b" passes, while "c" is caught by the filter:
		// the body is lowercased before the search for "prize".
		list("30111222", 1, 1, 0);
		store.addFilter("prize");
		store.setFilterSmsOnly("prize");
		// This receiver records the ids that reach it, so SMS that the blocker aborted are missing
		// from the list.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed.add(intent.getStringExtra("id"));
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		sms("a", "+491705551234", "Hello");
		sms("b", "030111222", "Hi there");
		sms("c", "030111222", "You won a PRIZE!");
		sms("d", "+4940123", "Lunch?");
		assertEquals("[b, d]", passed.toString());
		List events = store.getEvents();
		assertEquals(2, events.size());
		// The event keeps the sender as it came in the PDU, with its plus sign.
		assertEvent(events.get(0), "+491705551234", "Hello", 3);
		assertEvent(events.get(1), "030111222", "You won a PRIZE!", 3);
	}

	@Test
	public void incomingCallFromListedNumberIsEndedAndLogged() {
		list("1705551234", 1, 0, 0);
		list("30111222", 0, 1, 1);
		EndCallShadow.ended = 0;
		// This number rings, but only its outgoing-call and SMS flags are set, so the call is not
		// ended.
		call(TelephonyManager.EXTRA_STATE_RINGING, "030 111-222");
		// The number is listed for incoming calls, but only the ringing state is checked, so idle
		// does nothing.
		call(TelephonyManager.EXTRA_STATE_IDLE, "0170 555 1234");
		// A missing number never matches a rule.
		call(TelephonyManager.EXTRA_STATE_RINGING, null);
		assertEquals(0, EndCallShadow.ended);
		// After normalizing, the number ends with 1705551234, so the call is ended. The event
		// keeps the raw text with its spaces.
		call(TelephonyManager.EXTRA_STATE_RINGING, "+49 170 555 1234");
		assertEquals(1, EndCallShadow.ended);
		assertEquals(1, store.getEvents().size());
		assertEvent(store.getEvents().get(0), "+49 170 555 1234", "", 1);
	}

	@Test
	public void outgoingCallToListedNumberIsCancelledAndOldEventsArePrunedWhenAsked() {
		list("30111222", 1, 0, 1);
		list("1705551234", 0, 1, 0);
		// An event 31 days old is inserted directly, so that the pruning switch has something to
		// remove.
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		db.execSQL("insert into events (number, text, type, time) values (?,?,?,?)",
				new Object[] { "30111222", "", 1, System.currentTimeMillis() - 31L * 86400000L });
		db.close();
		// Outgoing calls are not flagged for this number, so the result data stays the dialled
		// number and nothing is logged.
		assertEquals("030111222", dial("030111222"));
		assertEquals(1, store.getEvents().size());
		// The blocker sets the result data to null, which cancels the call.
		assertNull(dial("01705551234"));
		assertEquals(2, store.getEvents().size());
		assertEvent(store.getEvents().get(1), "01705551234", "", 2);
		// With pruning on, the next logged event deletes the 31-day-old one, so the count stays at
		// 2 and the outgoing-call event comes first.
		store.updateAppInfoFlag("del_after_30days", true);
		assertNull(dial("+491705551234"));
		assertEquals(2, store.getEvents().size());
		assertEquals(2, ((BlockEvent) store.getEvents().get(0)).type);
	}

	private static void assertEvent(Object event, String number, String text, int type) {
		BlockEvent e = (BlockEvent) event;
		// Comparing one joined string shows all three fields when an assertion fails.
		assertEquals(number + "|" + text + "|" + type, e.number + "|" + e.text + "|" + e.type);
	}

	/**
	 * This builds an SMS PDU by hand. The digits are packed in swapped pairs and padded with F, so
	 * "030111222" becomes "030111222F" and its first byte is 0x30. The type byte depends on
	 * whether the sender has a plus sign, and the body is UTF-16BE preceded by its byte length.
	 */
	private void sms(String id, String from, String body) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(new byte[] { 0, 4, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81) });
		if (digits.length() % 2 == 1)
			digits += "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		byte[] text = body.getBytes("UTF-16BE");
		pdu.write(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) text.length });
		pdu.write(text);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("id", id)
				.putExtra("format", "3gpp").putExtra("pdus", new Object[] { pdu.toByteArray() });
		// The broadcast is ordered, so abortBroadcast in the blocker keeps it from the test
		// receiver.
		app.sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void call(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String dial(String number) {
		// The "unset" marker shows whether the final receiver ran, since a cancelled call leaves
		// null in its place.
		resultData = "unset";
		// The initial result data is the number, and the final receiver captures whatever the
		// blocker left there.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						resultData = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return resultData;
	}
}

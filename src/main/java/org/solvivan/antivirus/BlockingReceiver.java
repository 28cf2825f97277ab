package org.solvivan.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.List;

import org.solvivan.av.adapter.BlockRule;
import org.solvivan.av.view.AddContactView;
import org.solvivan.av.view.Filter.SmsFilterEntry;

/**
 * The call and SMS blocker: checks incoming SMS, incoming calls and outgoing calls against the
 * block list (table numbers) and the SMS text filters, blocks the hits and logs them as events.
 */
public class BlockingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ScanDatabase store = new ScanDatabase(context);
		String action = intent.getAction();
		// Parts of a multi-part SMS are joined into one body. With no pdus, sender stays null and
		// only the text filters can match the empty body.
		if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			String sender = null;
			String body = "";
			for (int i = 0; pdus != null && i < pdus.length; i++) {
				SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i], intent.getStringExtra("format"));
				sender = msg.getOriginatingAddress();
				body += msg.getMessageBody();
			}
			// Filter texts are matched as stored against the lower-cased body, so only lower-case
			// filter text can match.
			boolean hit = isListed(store.getNumbersBy("sms"), sender);
			List filters = store.getFilterTextsBy("sms");
			for (int i = 0; !hit && i < filters.size(); i++)
				hit = body.toLowerCase().contains(((SmsFilterEntry) filters.get(i)).name);
			if (hit) {
				// Ends this ordered broadcast, so receivers after this one do not get the SMS.
				abortBroadcast();
				logEvent(store, sender, body, 3);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Only the ringing state is checked, so each blocked call is logged once.
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
					&& isListed(store.getNumbersBy("call_in"), number)) {
				// Below API 28 the call is only logged, not ended.
				if (Build.VERSION.SDK_INT >= 28)
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
				logEvent(store, number, "", 1);
			}
		} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
			String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			if (isListed(store.getNumbersBy("call_out"), number)) {
				// A null result number cancels the outgoing call.
				setResultData(null);
				logEvent(store, number, "", 2);
			}
		}
	}

	/**
	 * The number is cut as AddContactView stores numbers and matches a rule it ends with, so a
	 * stored national number also matches the same number with a country code.
	 */
	private static boolean isListed(List rules, String number) {
		if (number == null)
			return false;
		// The last digits must equal the rule, e.g. a rule 5551234 matches a caller 495551234.
		number = AddContactView.normalizeNumber(number);
		for (int i = 0; i < rules.size(); i++) {
			if (number.endsWith(((BlockRule) rules.get(i)).number))
				return true;
		}
		return false;
	}

	private static void logEvent(ScanDatabase store, String number, String text, int type) {
		store.addEvent(number, text, type);
		// Old events are pruned after every logged block, not on a timer.
		if (store.isAppInfoEnabled("del_after_30days"))
			store.deleteOldEvents();
	}
}

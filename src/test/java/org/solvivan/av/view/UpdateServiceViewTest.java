/*
 * Tests the update-settings screen under Robolectric by clicking checkboxes in its services list
 * and pressing back. After leaving the screen, they check the flags stored in ScanDatabase and the
 * daily alarm scheduled or cancelled for UpdateService.
 */
package org.solvivan.av.view;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;
import org.solvivan.antivirus.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceViewTest {

	private static void tick(ListView list, int row) {
		// Builds a fresh row view with no convertView and clicks its checkbox, so the change goes
		// through the click handler the adapter attaches.
		list.getAdapter().getView(row, null, list).findViewById(R.id.settings_checkBox).performClick();
	}

	private static void back(UpdateServiceView view) {
		// Sends only the ACTION_DOWN event, straight into onKeyDown.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void leavingStoresTheFlagsAndArmsOrCancelsTheDailyAlarm() {
		UpdateServiceView view = Robolectric.setupActivity(UpdateServiceView.class);
		ListView list = (ListView) view.findViewById(R.id.listViewServices);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) view.getSystemService(Context.ALARM_SERVICE));
		ScanDatabase db = new ScanDatabase(view);

		tick(list, 1);
		back(view);
		assertTrue(db.isAppInfoEnabled("auto_update"));
		assertTrue(db.isAppInfoEnabled("wlan_only"));
		// getNextScheduledAlarm also removes this alarm from the shadow's list, so the later null
		// check sees only what the second back left scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("wlan_only", false));

		tick(list, 0);
		back(view);
		assertFalse(db.isAppInfoEnabled("auto_update"));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void wlanOnlyChangedLaterReachesTheArmedAlarm() {
		UpdateServiceView view = Robolectric.setupActivity(UpdateServiceView.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) view.getSystemService(Context.ALARM_SERVICE));
		// Leaving first arms the alarm with the starting flags; the second back must update its
		// saved intent, which peekNextScheduledAlarm reads without removing.
		back(view);
		tick((ListView) view.findViewById(R.id.listViewServices), 1);
		back(view);
		assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getBooleanExtra("wlan_only", false));
	}
}

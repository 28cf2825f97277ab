/*
 * Tests AutoScan's schedule screen. The weekday buttons, the time picker and the enable box write
 * the schedule into ScanDatabase, and enabling arms a daily AlarmManager alarm for
 * AutoScanService. Both tests read that alarm through ShadowAlarmManager. The second test changes
 * the default time zone so that a time two hours back stays on the same day, then restores the
 * zone in a finally block. Other tests reuse hasLauncherEntry.
 */
package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.format.Time;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.AutoScanService;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

@RunWith(RobolectricTestRunner.class)
public class AutoScanTest {

	/** Whether the launcher lists the activity among its entries. */
	public static boolean hasLauncherEntry(Class<?> activity) {
		// ORs a match over every launcher activity, so any one entry carrying the class's name is
		// enough.
		boolean listed = false;
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0))
			listed |= r.activityInfo.name.equals(activity.getName());
		return listed;
	}

	@Test
	public void daysTimeAndEnableRowsStoreTheScheduleAndArmTheDailyAlarm() {
		assertTrue(hasLauncherEntry(AutoScan.class));
		AutoScan a = Robolectric.buildActivity(AutoScan.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listViewSettings);
		assertEquals(3, list.getChildCount());
		// findViewById returns the first settings_label in the tree, here the enable row's label.
		assertEquals(a.getString(R.string.anable_auto_scan),
				((TextView) a.findViewById(R.id.settings_label)).getText().toString());
		ScanDatabase db = new ScanDatabase(a);

		// Mo sets days[1]; So is clicked twice, so it toggles back and days[0] ends at 0.
		a.findViewById(R.id.bnMo).performClick();
		a.findViewById(R.id.bnSo).performClick();
		a.findViewById(R.id.bnSo).performClick();
		assertEquals(1, db.getAutoScans().days[1]);
		assertEquals(0, db.getAutoScans().days[0]);

		// pick a time two hours from now through the time row
		Time now = new Time();
		now.setToNow();
		// Wraps past midnight, so 23 h gives 1.
		int hour = (now.hour + 2) % 24;
		a.findViewById(R.id.time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the picker's fields, and the positive button hands them to the activity.
		picker.updateTime(hour, now.minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Time stored = new Time();
		stored.set(db.getAutoScans().time);
		assertEquals(hour, stored.hour);
		assertEquals(now.minute, stored.minute);
		// The time field shows hours and minutes as two digits each, followed by a space.
		assertEquals(String.format("%02d:%02d ", hour, now.minute),
				((EditText) a.findViewById(R.id.time)).getText().toString());

		CheckBox enable = (CheckBox) a.findViewById(R.id.settings_checkBox);
		enable.setPressed(true);
		enable.performClick();
		assertTrue(db.getAutoScans().enabled);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every INTERVAL_DAY; its first trigger is checked to within 60000 ms.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AutoScanService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// the first alarm is at the chosen time, two hours on
		assertEquals(System.currentTimeMillis() + 2 * 3600000L, alarm.triggerAtTime, 60000);
		// The toast counts down to the first alarm: a time two hours on, at the same minute, reads
		// 2 h 0 min 0 s.
		assertEquals("Next scan in 2 h 0 min 0 s", ShadowToast.getTextOfLatestToast());

		enable.setPressed(false);
		enable.performClick();
		assertFalse(db.getAutoScans().enabled);
		// Turning auto scan off cancels the alarm, leaving none scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aTimeAlreadyPastTodayIsFirstScannedTomorrow() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now about noon, so two hours back is still today
		int shift = 12 - (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (shift > 0 ? "-" : "+") + Math.abs(shift)));
		try {
			AutoScan a = Robolectric.buildActivity(AutoScan.class).setup().get();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
			// Taken before the time is set: a time 2 h back means the next run is 24 - 2 = 22 h
			// on, checked to within 2 minutes.
			long tomorrow = System.currentTimeMillis() + 22 * 3600000L;
			CheckBox enable = (CheckBox) a.findViewById(R.id.settings_checkBox);
			enable.setPressed(true);
			enable.performClick();
			Time now = new Time();
			now.setToNow();
			a.findViewById(R.id.time).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// now.hour is about 12 in this zone, so subtracting 2 stays within the day.
			picker.updateTime(now.hour - 2, now.minute);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tomorrow, alarms.peekNextScheduledAlarm().triggerAtTime, 120000);
			// the redrawn enable row still shows auto scan on; off and on again keeps tomorrow
			enable = (CheckBox) a.findViewById(R.id.settings_checkBox);
			assertTrue(enable.isChecked());
			// Two clicks turn auto scan off and then on again, and the re-armed alarm still falls
			// tomorrow.
			enable.setPressed(true);
			enable.performClick();
			enable.performClick();
			assertEquals(tomorrow, alarms.peekNextScheduledAlarm().triggerAtTime, 120000);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}

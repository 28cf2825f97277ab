package org.solvivan.av.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

@RunWith(RobolectricTestRunner.class)
public class AutoScanTest {

	@Test
	public void daysTimeAndEnableRowsStoreTheScheduleAndArmTheDailyAlarm() {
		AutoScan a = Robolectric.buildActivity(AutoScan.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listViewSettings);
		assertEquals(3, list.getChildCount());
		assertEquals(a.getString(R.string.anable_auto_scan),
				((TextView) a.findViewById(R.id.settings_label)).getText().toString());
		ScanDatabase db = new ScanDatabase(a);

		a.findViewById(R.id.bnMo).performClick();
		a.findViewById(R.id.bnSo).performClick();
		a.findViewById(R.id.bnSo).performClick();
		assertEquals(1, db.getAutoScans().days[1]);
		assertEquals(0, db.getAutoScans().days[0]);

		// pick a time two hours from now through the time row
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 2);
		a.findViewById(R.id.time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Time stored = new Time();
		stored.set(db.getAutoScans().time);
		assertEquals(at.get(Calendar.HOUR_OF_DAY), stored.hour);
		assertEquals(at.get(Calendar.MINUTE), stored.minute);
		assertEquals(DateFormat.format("kk:mm ", at).toString(), ((EditText) a.findViewById(R.id.time)).getText().toString());

		CheckBox enable = (CheckBox) a.findViewById(R.id.settings_checkBox);
		enable.setPressed(true);
		enable.performClick();
		assertTrue(db.getAutoScans().enabled);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(android.content.Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// the first alarm is today at the chosen hour and minute, or within a day of now
		at.set(Calendar.SECOND, 0);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
		today.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
		today.set(Calendar.SECOND, 0);
		assertEquals(today.getTimeInMillis(), alarm.triggerAtTime, 60000);
		if (at.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
			assertTrue(ShadowToast.getTextOfLatestToast().matches("Next scan in (1 h 59|2 h 0) min .*"));

		enable.setPressed(false);
		enable.performClick();
		assertFalse(db.getAutoScans().enabled);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}

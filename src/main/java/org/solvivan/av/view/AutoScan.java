/*
 * Settings screen for the scheduled scan: an on/off switch, weekday flags and a daily time, shown
 * as three rows through AutoScanAdapter. onCreate loads the stored ScanSchedule into settingItems,
 * where index 0 is the switch, 1 the weekdays and 2 the time, and other methods index these
 * positions directly. Turning the switch on stores the flag and sets a daily repeating alarm that
 * starts AutoScanService at the next occurrence of the stored time; turning it off cancels that
 * alarm. Weekday buttons flip both the in-memory flag and the database column, and the time row
 * opens a TimePickerDialog seeded from the field's text.
 */
package org.solvivan.av.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.solvivan.antivirus.AutoScanService;
import org.solvivan.antivirus.R;
import org.solvivan.antivirus.ScanDatabase;

public class AutoScan extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ListView settingsList;
	List<SettingItem> settingItems;
	ScanDatabase database;
	Context context;
	TimePickerDialog timePicker = null;
	EditText timeField;
	/**
	 * Mirrors the switch state, loaded in onCreate and updated on each user toggle.
	 */
	boolean enabled = false;
	/**
	 * Stored scan time in epoch milliseconds; getMillisUntilScan uses only its hour and minute.
	 */
	long nextScanTime = 0;
	boolean timePickerOpen = false;


	
	/**
	 * nextScanTime is the stored point in time; only its time of day counts. Once that time has
	 * already passed today, the result runs to that time tomorrow; for example, a scan at 08:00
	 * checked at 09:30 gives 81000000.
	 */
	public final long getMillisUntilScan() {
		Time today	= new Time();
		today.setToNow();
		Time scanTime = new Time();
		scanTime.set(nextScanTime);
		// Seconds are dropped on both sides, so the result is whole minutes, and it is zero when
		// the current minute equals the scan minute.
		long nowMillis	= ( (today.hour * 60 * 60 * 1000) + ((today.minute * 60) * 1000));
		long scanMillis = ((scanTime.hour * 60 * 60 * 1000) + ((scanTime.minute * 60) * 1000)) - nowMillis;
		if (scanMillis < 0)
			scanMillis += AlarmManager.INTERVAL_DAY;
		return scanMillis;
	}
	
	/**
	 * For 81000000 the string gets 22 hours, 30 minutes and 0 seconds. A delay of zero shows no
	 * toast.
	 */
	public final void showNextScanTime(long scanMillis) {
		if (scanMillis > 0) {
			Toast.makeText(context,
					String.format(getString(R.string.next_scann), (int) (scanMillis / 3600000), (int) (scanMillis / 60000 % 60),
							(int) (scanMillis / 1000 % 60)), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Ignore changes that were not made by the user
			if (!buttonView.isPressed()) {
				// Returning here also skips the updates at the end, so a change made in code
				// leaves enabled and row 0 unchanged.
				return;
			}
				
			database.setAutoScanEnabled(1);
			long scanMillis = getMillisUntilScan();
			// The delay counts whole minutes, but Calendar.getInstance carries the current
			// seconds. At 09:30:45 with a scan at 08:00, the first trigger is 08:00:45 the next
			// day.
			Calendar c1 = Calendar.getInstance();
			// The offset is cast to int, which is enough for delays under 24 days.
			c1.add(Calendar.MILLISECOND, (int)scanMillis); 
			showNextScanTime(scanMillis);
		
			Intent serviceIntent = new Intent(context, AutoScanService.class);
			// Both branches build the same service intent with request code 0 and flags 0, so the
			// PendingIntent built when turning off matches the alarm's, and cancel removes it.
			PendingIntent scanPendingIntent = PendingIntent.getService(
					context, 0, serviceIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					c1.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					scanPendingIntent);
		} else {
			
			database.setAutoScanEnabled(0);
			Intent serviceIntent = new Intent(context, AutoScanService.class);
			PendingIntent scanPendingIntent = PendingIntent.getService(
					context, 0, serviceIntent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(scanPendingIntent);
		}
		enabled = isChecked;
		// Row 0 is the switch row, so the list model follows the new state.
		settingItems.get(0).checked = isChecked;
	}

	/**
	 * Copies nextScanTime into row 2 and asks the adapter to redraw. It is static and takes the
	 * activity as an argument, so code outside the instance can call it.
	 */
	static void refreshList(AutoScan scan) {
		scan.settingItems.get(2).time = scan.nextScanTime;
		((AutoScanAdapter) scan.settingsList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Does nothing until the list is built and the time EditText exists in the layout; the
		// assignment also stores that field for the time case.
		if (settingItems == null || (timeField = (EditText)findViewById(R.id.time)) == null)
			return;
		
		switch (v.getId()) {
		case (R.id.time):
			String[] parts;
			timePickerOpen = true;
			// Turns "HH:MM" into picker defaults: for "08:05" the leading zeros are cut, giving 8
			// and 5. Text without exactly one colon leaves 0:00.
			parts = timeField.getText().toString().split(":");
			int hours = 0, minutes = 0; 
			if (parts != null && parts.length == 2) {
				String h = parts[0].trim();
				String m = parts[1].trim();
				if (h.charAt(0) == '0')
					h = h.substring(1);
				if (m.charAt(0) == '0')
					m = m.substring(1);
				hours = Integer.parseInt(h);
				minutes = Integer.parseInt(m);
			}
			// The last argument selects 24-hour mode.
			timePicker = new TimePickerDialog(v.getContext(), new AutoScanTimeSetListener(this), hours, minutes, true);
			timePicker.show();
			break;
		
		// Each weekday case flips row 1's flag, swaps the button between its normal and pressed
		// drawables, and writes 0 or 1 to that day's column; the other six cases follow the same
		// pattern.
		case (R.id.bnMo):
			Button buttonMon = (Button)findViewById(R.id.bnMo);
			if (settingItems.get(1).monday) {
				settingItems.get(1).monday = false;
				buttonMon.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("mo", 0);
			} else {
				settingItems.get(1).monday = true;
				buttonMon.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("mo", 1);
			}
			break;
		case (R.id.bnTu):
			Button buttonTue = (Button)findViewById(R.id.bnTu);
			if (settingItems.get(1).tuesday) {
				settingItems.get(1).tuesday = false;
				buttonTue.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("tu", 0);
			} else {
				settingItems.get(1).tuesday = true;
				buttonTue.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("tu", 1);
			}
			break;
		case (R.id.bnWe):
			Button buttonWed = (Button)findViewById(R.id.bnWe);
			if (settingItems.get(1).wednesday) {
				settingItems.get(1).wednesday = false;
				buttonWed.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("we", 0);
			} else {
				settingItems.get(1).wednesday = true;
				buttonWed.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("we", 1);
			}
			break;
		case (R.id.bnTh):
			Button buttonThu = (Button)findViewById(R.id.bnTh);
			if (settingItems.get(1).thursday) {
				settingItems.get(1).thursday = false;
				buttonThu.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("th", 0);
			} else {
				settingItems.get(1).thursday = true;
				buttonThu.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("th", 1);
			}
			break;
		case (R.id.bnFr):
			Button buttonFri = (Button)findViewById(R.id.bnFr);
			if (settingItems.get(1).friday) {
				settingItems.get(1).friday = false;
				buttonFri.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("fr", 0);
			} else {
				settingItems.get(1).friday = true;
				buttonFri.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("fr", 1);
			}
			break;
		case (R.id.bnSa):
			Button buttonSat = (Button)findViewById(R.id.bnSa);
			if (settingItems.get(1).saturday) {
				settingItems.get(1).saturday = false;
				buttonSat.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("sa", 0);
			} else {
				settingItems.get(1).saturday = true;
				buttonSat.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("sa", 1);
			}
			break;
		case (R.id.bnSo):
			Button buttonSun = (Button)findViewById(R.id.bnSo);
			if (settingItems.get(1).sunday) {
				settingItems.get(1).sunday = false;
				buttonSun.setBackgroundResource(R.drawable.color_button);
				database.setAutoScanColumn("so", 0);
			} else {
				settingItems.get(1).sunday = true;
				buttonSun.setBackgroundResource(R.drawable.color_button_pressed);
				database.setAutoScanColumn("so", 1);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context = this;
		database = new ScanDatabase(context);
		
		settingsList = (ListView) findViewById(R.id.listViewSettings);
	
		settingItems = new ArrayList<SettingItem>();
		SettingItem autoScanTitle = new SettingItem(this);

		// Read once here; later changes go straight to the database and to settingItems, not to
		// this object.
		ScanSchedule settings = database.getAutoScans();
		nextScanTime = settings.time;
		autoScanTitle.label = getString(R.string.anable_auto_scan);
		// Row type 1 marks the switch row; the weekday and time rows below use 2 and 3.
		autoScanTitle.type = 1;
		autoScanTitle.checked = settings.enabled;
		settingItems.add(autoScanTitle);
		
		// Day flags are stored Sunday first
		SettingItem days = new SettingItem(this);
		days.type = 2;
		// Only a stored 1 counts as set; any other value reads as off.
		days.sunday = (settings.days[0] == 1 ? true : false);
		days.monday = (settings.days[1] == 1 ? true : false);
		days.tuesday = (settings.days[2] == 1 ? true : false);
		days.wednesday = (settings.days[3] == 1 ? true : false);
		days.thursday = (settings.days[4] == 1 ? true : false);
		days.friday = (settings.days[5] == 1 ? true : false);
		days.saturday = (settings.days[6] == 1 ? true : false);
		settingItems.add(days);
		
		SettingItem autoScanTime = new SettingItem(this);
		autoScanTime.type = 3;
		autoScanTime.time = settings.time;
		settingItems.add(autoScanTime);
		
		enabled = settings.enabled;
		
		LayoutInflater inflater = getLayoutInflater();
		// The activity is passed twice: it is both the context and the object that implements
		// OnClickListener and OnCheckedChangeListener.
		AutoScanAdapter settingsAdapter = new AutoScanAdapter(this, this, settingItems,
				inflater);
		settingsList.setAdapter(settingsAdapter);	
	}
}

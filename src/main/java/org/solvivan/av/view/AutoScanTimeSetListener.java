/*
 * Handles the user's pick in the time dialog: it turns the hour and minute into a timestamp for
 * today, saves it through scan.database, shows it in scan.timeField and closes the picker. When
 * scan.timePickerOpen and scan.enabled are both set, it also shows the time left and schedules the
 * daily repeating alarm that starts AutoScanService.
 */
package org.solvivan.av.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

import org.solvivan.antivirus.AutoScanService;

final class AutoScanTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private final AutoScan scan;

    AutoScanTimeSetListener(final AutoScan scan) {
        this.scan = scan;
    }

    @Override
    public final void onTimeSet(final TimePicker tp, final int hourOfDay, final int minute) {
        // Only hour and minute are replaced, so the date, seconds and milliseconds stay those of
        // the moment of the pick.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        scan.nextScanTime = cal.getTimeInMillis();

        scan.database.setAutoScanTime(scan.nextScanTime);
        final CharSequence time = DateFormat.format("kk:mm ", scan.nextScanTime);
        scan.timeField.setText(time);
        scan.timePicker.hide();
        if (scan.timePickerOpen) {
            if (scan.enabled) {

                final long startTime = scan.getMillisUntilScan();

                scan.showNextScanTime(startTime);

                final Intent serviceIntent = new Intent(scan.context, AutoScanService.class);
                // Request code 0 and flags 0 give the same PendingIntent each time, so a new
                // setRepeating call replaces the alarm set earlier for it.
                final PendingIntent pendingIntent = PendingIntent
                        .getService(scan.context, 0, serviceIntent, 0);

                // Repeat the scan once a day
                final AlarmManager alarmManager = (AlarmManager) scan.getSystemService(Context.ALARM_SERVICE);
                // Fires at the chosen time even while asleep, then every 24 hours.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            AutoScan.refreshList(scan);
        }
    }
}

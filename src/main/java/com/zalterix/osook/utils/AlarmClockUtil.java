/*
 * Schedules a wake-up broadcast with the action yxt.action.ALARM_CLOCK for 1:00 local time and
 * every 24 hours after that. setClock builds the trigger time from the current time, moves it a
 * day ahead if 1:00 has already passed, and registers the alarm with the system.
 */
package com.zalterix.osook.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmClockUtil {

    private Context context;

    public AlarmClockUtil(Context context) {
        this.context = context;
    }

    public void setClock() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 每天1:00触发
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent();
        intent.setAction("yxt.action.ALARM_CLOCK");
        // Addressed to this app, so its manifest receiver gets it on Android 8 and later too.
        intent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this same
        // intent, so an alarm set by a previous setClock call stops firing and only the new one
        // remains.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {


            Log.d("tag", "----------setClock: millis=" + (calendar.getTimeInMillis() - System.currentTimeMillis())
                    + ",getTimeInMillis()=" + calendar.getTimeInMillis() + ",currentTimeMillis=" + System
                    .currentTimeMillis());

            // If 1:00 today is already past, the alarm moves to tomorrow. For example, a call at
            // 14:30 first gets 1:00 today, the difference is negative, and the trigger becomes
            // 1:00 on the next day. Calendar is lenient by default, so day 366 (or 367 in a leap
            // year) rolls into the next year.
            if (calendar.getTimeInMillis() - System.currentTimeMillis() < 0) {
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            }

            // RTC_WAKEUP wakes the device at the wall-clock time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()
                    , AlarmManager.INTERVAL_DAY, pendingIntent);

        }
    }
}

/*
 * Schedules one-shot local notifications as AlarmManager broadcasts to LocalNotification, and can
 * cancel all of them later. Each alarm takes REQUEST_CODE plus a stored counter as its request
 * code, so alarms do not replace each other. Cancelling walks that counter down to zero and then
 * resets it.
 */
package com.taltatia.mortar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

class LocalNotificationSender
{
	private static int REQUEST_CODE = 21338;
	// each scheduled notification takes the next request code; the count is kept so that a later run cancels them all
	private static final String SCHEDULED_COUNT = "scheduled";

	private static SharedPreferences GetSchedule()
	{
		return MortarApplication.getContext().getSharedPreferences("LocalNotifications", Context.MODE_PRIVATE);
	}


	public static void ScheduleLocalNotification(String payload, String objectId, int time)
    {
        Calendar calendar = Calendar.getInstance();
        // time is an offset in seconds from now.
        calendar.add(Calendar.SECOND, time);

        Log.d("Creating", ""+ time);

        Intent alarmIntent = new Intent(MortarApplication.getContext(), LocalNotification.class);
        alarmIntent.putExtra("payload", payload);
        alarmIntent.putExtra("o", objectId);

        // Example: with a stored count of 2, this alarm uses code 21340 and the count becomes 3.
        int scheduled = GetSchedule().getInt(SCHEDULED_COUNT, 0);
        GetSchedule().edit().putInt(SCHEDULED_COUNT, scheduled + 1).commit();
        PendingIntent pendingAlarm = PendingIntent.getBroadcast(MortarApplication.getContext(), REQUEST_CODE + scheduled, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);

        // RTC uses wall-clock time and does not wake a sleeping device.
        alarmManager.set( AlarmManager.RTC, calendar.getTimeInMillis(), pendingAlarm);
    }

    public static void CancelAllNotifications()
    {
        Intent alarmIntent = new Intent(MortarApplication.getContext(), LocalNotification.class);
        AlarmManager alarmManager = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        // The loop also covers the current count itself. The rebuilt intent has no extras but
        // still matches the scheduled one, because PendingIntent matching ignores extras.
        for (int scheduled = GetSchedule().getInt(SCHEDULED_COUNT, 0); scheduled >= 0; scheduled--)
        {
            PendingIntent pendingAlarm = PendingIntent.getBroadcast(MortarApplication.getContext(), REQUEST_CODE + scheduled, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingAlarm);
        }
        GetSchedule().edit().putInt(SCHEDULED_COUNT, 0).commit();
    }
}

package com.taltatia.mortar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

class LocalNotificationSender
{
	private static int REQUEST_CODE = 21338;


	public static void ScheduleLocalNotification(String payload, String objectId, int time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, time);

        Log.d("Creating", ""+ time);

        Intent alarmIntent = new Intent(MortarApplication.getContext(), LocalNotification.class);
        alarmIntent.putExtra("payload", payload);
        alarmIntent.putExtra("o", objectId);

        PendingIntent pendingAlram = PendingIntent.getBroadcast(MortarApplication.getContext(), REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);

        alarmManager.set( AlarmManager.RTC, calendar.getTimeInMillis(), pendingAlram);
    }

    public static void CancelAllNotifications()
    {
        Intent alarmIntent = new Intent(MortarApplication.getContext(), LocalNotification.class);
        PendingIntent pendingAlram = PendingIntent.getBroadcast(MortarApplication.getContext(), REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingAlram);
    }
}

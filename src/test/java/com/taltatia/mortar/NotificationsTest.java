/*
 * Robolectric tests that drive the game's notification paths from start to finish: a scheduled
 * local notification, a push registration followed by a received push, and reading push fields
 * when there is no bundle. Each of the first two tests starts from a scheduling call or a
 * broadcast and goes through the shadowed AlarmManager or a started service to the posted
 * notification. It then opens the notification's content intent and checks what the game side saw,
 * through the text GameStart.EngineLog returns and the PushServiceUtilities extractors.
 * PushServiceUtilities.lastBundle is static state shared by every test, so each test saves it
 * first and restores it afterwards.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private Bundle savedBundle;

	@Before
	public void saveBundle()
	{
		// The third test sets lastBundle to null, so without this save and the restore in
		// restoreBundle, later tests would start from whatever an earlier test left behind.
		savedBundle = PushServiceUtilities.lastBundle;
	}

	@After
	public void restoreBundle()
	{
		PushServiceUtilities.lastBundle = savedBundle;
	}

	private Notification posted()
	{
		// Both tests read the notification posted under id 0.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private void runGcmService()
	{
		// Takes the intent that the registration call or the broadcast receiver passed to
		// startService.
		Intent i = shadowOf(app).getNextStartedService();
		// Calling onHandleIntent directly runs the service's work on the test thread, so its
		// results are ready when this returns.
		Robolectric.buildService(GCMIntentService.class, i).create().get().onHandleIntent(i);
	}

	@Test
	public void localNotificationOpensTheGame() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long before = System.currentTimeMillis();
		LocalNotificationSender.ScheduleLocalNotification("Your army is ready", "base7", 3600);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// 3600 seconds is 3,600,000 ms, so the trigger time must fall between before+3,600,000 and
		// before+3,660,000, a minute of slack.
		assertTrue(alarm.triggerAtTime >= before + 3600000 && alarm.triggerAtTime < before + 3660000);
		alarms.fireAlarm(alarm);
		// Runs the main-thread work queued when the alarm fired, which is what posts the
		// notification.
		ShadowLooper.idleMainLooper();
		assertEquals("Your army is ready", posted().tickerText);
		posted().contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MortarGameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("true", open.getStringExtra("com.taltatia.mortar.fromNotification"));
		GameStart.Launch(open);
		assertTrue(GameStart.EngineLog("").contains("native_PushReceived false"));
		assertEquals("Your army is ready", PushServiceUtilities.ExtractNotificationMessage());
		assertEquals("base7", PushServiceUtilities.ExtractNotificationOptionalData());
		LocalNotificationSender.ScheduleLocalNotification("again", "base8", 60);
		LocalNotificationSender.ScheduleLocalNotification("later", "base9", 120);
		// Only the two new alarms are expected to be pending.
		assertEquals(2, alarms.getScheduledAlarms().size());
		LocalNotificationSender.CancelAllNotifications();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void pushRegistersAndNotifies() throws Exception
	{
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Registration runs with the package com.google.android.gsf installed on the shadow
		// package manager.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		MortarGameActivity activity = GameStart.Launch(null);
		assertEquals("412954318377", PushServiceUtilities.GetGCMSenderIdFromManifest());
		PushServiceUtilities.AttemptRegisterForPushNotifications();
		// Lets the registration work queued on the main looper run, then handles the service
		// intent it started, which produces the device token.
		ShadowLooper.idleMainLooper();
		runGcmService();
		String token = PushServiceUtilities.ExtractDeviceToken();
		assertTrue(token.startsWith("APA91b"));
		assertTrue(GameStart.EngineLog("").contains("native_PushRegisterSuccess " + token));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of each MediaPlayer created while the push is handled, so the state
		// of its sound can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
			.putExtra("payload", "Colossatron attacks!").putExtra("o", "city3").putExtra("p", "h1").putExtra("s", "s2").putExtra("t", "t4")
			.putExtra("sound", "missing.ogg"));
		ShadowLooper.idleMainLooper();
		runGcmService();
		// By the time the service returns, the first player created must have been released, which
		// puts it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// getSavedIntent reads the intent wrapped in the pending intent without sending it. Push
		// notifications carry "false" here, while local ones carry "true".
		Intent open = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals("false", open.getStringExtra("com.taltatia.mortar.fromNotification"));
		// Hands the intent to the running activity instead of launching a new one.
		activity.onNewIntent(open);
		assertTrue(GameStart.EngineLog("").contains("native_PushReceived true"));
		assertEquals("Colossatron attacks!", PushServiceUtilities.ExtractNotificationMessage());
		assertEquals("city3", PushServiceUtilities.ExtractNotificationOptionalData());
		assertEquals("h1", PushServiceUtilities.ExtractNotificationPushHash());
		assertEquals("s2", PushServiceUtilities.ExtractNotificationSplitId());
		assertEquals("t4", PushServiceUtilities.ExtractNotificationTemplateId());
	}

	@Test
	public void extractWithoutBundleGivesEmpty()
	{
		PushServiceUtilities.lastBundle = null;
		// The five results are joined into one string, so the join equals "" only if every
		// extractor returns "" when the bundle is null.
		assertEquals("", PushServiceUtilities.ExtractNotificationMessage() + PushServiceUtilities.ExtractNotificationOptionalData()
			+ PushServiceUtilities.ExtractNotificationPushHash() + PushServiceUtilities.ExtractNotificationSplitId()
			+ PushServiceUtilities.ExtractNotificationTemplateId());
	}
}

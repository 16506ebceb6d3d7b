/*
 * Receives push registration and message callbacks; a registration id goes to native code, and
 * each message becomes a status-bar notification plus a sound. notify is public and static, and
 * onMessage calls it with fromNotification false. The sound is an asset named by the message's
 * "sound" extra, with the default notification tone used when that extra is absent or can't be
 * played.
 */
package com.taltatia.mortar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "taltatia.mortar";
	
	@Override
	protected String[] getSenderIds(Context context)
	{
		// A single sender id, read from the manifest through PushServiceUtilities.
		return new String[] {PushServiceUtilities.GetGCMSenderIdFromManifest()};
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.e(TAG, "onRegistered");
		NativeGameLib.PushRegisterSuccess(registrationId);
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.e(TAG, "onUnregistered");
	}
	
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		notify(context, intent, false);
	}

	
	/**
	 * Assumes the intent carries extras; payload serves as both the ticker text and the body text.
	 */
	public static void notify(Context context, Intent intent, Boolean fromNotification)
	{
    	Log.e(TAG, "onMessage");
    	Bundle extras = intent.getExtras();
        String payload = extras.getString("payload");
        String soundFile = extras.getString("sound");
        // The notification title is the application's label.
        String contentTitle = context.getString(context.getApplicationInfo().labelRes);
        
        // Stays 0 if the package lookup fails.
        int iconId = 0;
        PackageManager pm = context.getPackageManager();
        try
		{
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			iconId = pi.applicationInfo.icon;
		}
		catch (NameNotFoundException e)
		{
			// ignored.
		}
		
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(iconId, payload, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent openInApp = new Intent(context, MortarGameActivity.class);
        openInApp.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping opens MortarGameActivity, reusing an existing top instance rather than stacking
        // a new one.
        openInApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openInApp.putExtra("com.taltatia.mortar.fromNotification", fromNotification ? "true" : "false");
        // All of the original push extras go along too, so the activity also sees payload and
        // sound.
        openInApp.putExtras(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new message refresh the extras of the
        // one pending intent.
        notification.setLatestEventInfo(context, contentTitle, payload, PendingIntent.getActivity(context, 0, openInApp, PendingIntent.FLAG_UPDATE_CURRENT));
        // Fixed id 0, so a new message replaces any notification still shown.
        manager.notify(0, notification);
        
        boolean playDefaultSound = true;
        if(soundFile != null)
        {
        	final MediaPlayer mp = new MediaPlayer();
			AssetFileDescriptor fd = null;
			try
			{
				// Sound names are relative to the NotificationSounds asset folder, so "ding.ogg"
				// opens NotificationSounds/ding.ogg.
				fd = context.getResources().getAssets().openFd("NotificationSounds/" + soundFile);
				mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
				mp.setOnCompletionListener(new OnCompletionListener()
				{
					// Releases the player once playback ends, since nothing else keeps a reference
					// to it.
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}
				});
				mp.prepare();
		        mp.start();
		        // Reached only when playback has started, and this suppresses the default tone.
		        playDefaultSound = false;
			}
			catch (Exception e)
			{
				// Any failure, including a missing asset, releases the player here and leaves
				// playDefaultSound true.
				mp.release();
				Log.w(TAG, "Sound file [" + soundFile + "] couldn't be played - most likely it doesn't exist.");
			}
			finally
			{
				// The descriptor is closed whether or not playback started; the player has already
				// taken its data source.
				if (fd != null)
				{
					try
					{
						fd.close();
					}
					catch (IOException e)
					{
						// ignored.
					}
				}
			}
        }
        
        if(playDefaultSound == true)
        {
        	try
        	{
	        	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        	Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
	        	// A null ringtone is only logged.
	        	if(r != null)
	        	{
	        		r.play();
	        	}
	        	else
	        	{
	        		Log.i(TAG, "got null ringtone, device may be set to silent etc");
	        	}
        	}
        	catch(Exception e)
        	{
        		Log.i(TAG, "Failed to play default noitification sound - device may be set to silent etc");
        	}
        }
	}
	
	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(TAG, "onError");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Log.e(TAG, "onRecoverableError");
		// Returning true lets the GCM base service retry.
		return true;
	}
}

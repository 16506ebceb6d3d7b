/*
 * Static helpers for GCM push: they read the sender ID from the activity's manifest meta-data,
 * register with GCM, fetch the device's registration ID and read fields of the latest
 * notification. Every method depends on the static activity field being set first. The
 * notification getters read whatever Bundle was last stored in lastBundle.
 */
package com.taltatia.mortar;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class PushServiceUtilities {

    public static MortarGameActivity    activity =            null;
    /**
     * The getters read their fields from this Bundle. Bundle.getString gives null for a missing
     * key, so the getters return "" only when no Bundle is stored.
     */
    public static Bundle                lastBundle =          null;

    public static String GetGCMSenderIdFromManifest()
    {
    	String gcmSenderId = "";
    	
        try {
            // Reads the meta-data of this activity's manifest entry, not the application's; if the
            // meta-data Bundle is missing, the resulting exception is caught and the result stays
            // empty.
            final Bundle metaData = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData.containsKey("com.taltatia.mortar.GCMSenderId") == true) {
                gcmSenderId = metaData.getString("com.taltatia.mortar.GCMSenderId");
                // Keeps the text after the first "id="; for "id=12345" the result is "12345".
                final int stringIndex = gcmSenderId.indexOf("id=");
                gcmSenderId = gcmSenderId.substring(stringIndex + "id=".length());
            } else {
                Log.e("taltatia.mortar", "GCMSenderId not found!");
            }
        }
        catch (final Throwable e) {
            Log.e("taltatia.mortar", "Couldn't get GCM Sender ID");
        }
    	
    	return gcmSenderId;
    }

	public static void AttemptRegisterForPushNotifications()
	{
        try {
        	GCMRegistrar.register(activity, GetGCMSenderIdFromManifest());
        }
        catch (final UnsupportedOperationException e)
        {
			Log.e("taltatia.mortar", "GCM Not supported");
        }
	}
	
	public static String ExtractDeviceToken()
	{
		String deviceToken = "";
		try
		{
	        GCMRegistrar.checkDevice(activity);
	        GCMRegistrar.checkManifest(activity);
	        deviceToken = GCMRegistrar.getRegistrationId(activity);
		}
		catch (final UnsupportedOperationException e)
		{
			Log.e("taltatia.mortar", "GCM Not supported");
        }
		return deviceToken;
	}

	public static String ExtractNotificationMessage()
	{
		return lastBundle == null ? "" : lastBundle.getString("payload");
	}

	public static String ExtractNotificationPushHash()
	{
		return lastBundle == null ? "" : lastBundle.getString("p");
	}

	public static String ExtractNotificationSplitId()
	{
		return lastBundle == null ? "" : lastBundle.getString("s");
	}

	public static String ExtractNotificationTemplateId()
	{
		return lastBundle == null ? "" : lastBundle.getString("t");
	}

	public static String ExtractNotificationOptionalData()
	{
		return lastBundle == null ? "" : lastBundle.getString("o");
	}
}

// Stand-in for the GCM client library and the Google push service (registration, no Google server): registers the app and answers with a REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar
{
    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    // the Google Services Framework: the device's push service lives there
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    static final String ERROR_INVALID_SENDER = "INVALID_SENDER";

    private GCMRegistrar()
    {
    }

    public static void checkDevice(Context context)
    {
        if (Build.VERSION.SDK_INT < 8)
        {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
        if (!hasPushService(context))
        {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context)
    {
        // Only the permission is checked here, while the library also requires receivers guarded
        // by com.google.android.c2dm.permission.SEND that handle the REGISTRATION and RECEIVE
        // actions.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try
        {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    // the push service answers later with a REGISTRATION broadcast: the id (kept while the app stays registered), or INVALID_SENDER
    public static void register(Context context, final String... senderIds)
    {
        final Context app = context.getApplicationContext();
        if (!hasPushService(app))
        {
            Log.w(TAG, "No push service on this device (" + GSF_PACKAGE + "): registration goes unanswered");
            return;
        }
        // The id is made up locally and broadcast on the main thread, whereas the library sends a
        // REGISTER intent to the push service.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setPackage(app.getPackageName());
                if (!validSenders(senderIds))
                {
                    answer.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
                }
                else
                {
                    String registrationId = getRegistrationId(app);
                    if (registrationId.length() == 0)
                    {
                        registrationId = "APA91b" + UUID.randomUUID().toString().replace("-", "")
                            + UUID.randomUUID().toString().replace("-", "");
                        setRegistrationId(app, registrationId);
                    }
                    answer.putExtra(EXTRA_REGISTRATION_ID, registrationId);
                }
                app.sendBroadcast(answer);
            }
        });
    }

    public static String getRegistrationId(Context context)
    {
        // The library also clears a stored id once the app's version code has changed; this stub
        // keeps it.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId)
    {
        preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static boolean hasPushService(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    // sender ids are Google API project numbers
    private static boolean validSenders(String[] senderIds)
    {
        if (senderIds == null || senderIds.length == 0)
        {
            return false;
        }
        for (String senderId : senderIds)
        {
            if (senderId == null || !senderId.matches("[0-9]+"))
            {
                return false;
            }
        }
        return true;
    }
}

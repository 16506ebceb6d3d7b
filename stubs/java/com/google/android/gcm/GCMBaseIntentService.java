// Stand-in for the GCM client library (no Google server): the intent service that turns push-service intents into registration and message callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService
{
    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService()
    {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context)
    {
        throw new IllegalStateException("sender id not set on constructor");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    // true asks for the operation to be tried again
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return true;
    }

    @Override
    public final void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action))
        {
            handleRegistration(context, intent);
        }
        else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action))
        {
            // Every message goes to onMessage, while the GCM library sends deleted-messages
            // notices to onDeletedMessages instead.
            onMessage(context, intent);
        }
        else
        {
            Log.w(TAG, "Unexpected intent " + intent);
        }
    }

    private void handleRegistration(Context context, Intent intent)
    {
        String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (registrationId != null)
        {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        }
        else if (unregistered != null)
        {
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, unregistered);
        }
        else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error))
        {
            // Registers again at once with no delay, where the GCM library schedules the retry
            // with a growing backoff.
            if (onRecoverableError(context, error))
            {
                GCMRegistrar.register(context, getSenderIds(context));
            }
        }
        else if (error != null)
        {
            onError(context, error);
        }
    }
}

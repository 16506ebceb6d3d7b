/*
 * Runs a Google+ sign-in for native game code and reports the outcome back to it. Login checks
 * that Play services are present, then builds and connects the PlusClient on the UI thread.
 * onConnected fetches an auth code on a background task, and every failure path ends in
 * LoginFinished, which calls native code while holding NativeGameLib's sync object. All state sits
 * on one static instance plus the static activity, and m_inLogin brackets each attempt. Results of
 * the three request codes come back through the static onActivityResult.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.taltatia.mortar.NativeGameLib;

import java.io.IOException;

/**
 * The single instance is registered as the connection, connection-failure and access-revoked
 * listener, so every callback below updates the same shared fields.
 */
public class GoogleAndroidDelegate implements GooglePlayServicesClient.ConnectionCallbacks,
                                              GooglePlayServicesClient.OnConnectionFailedListener,
                                              PlusClient.OnAccessRevokedListener
{
    private static final String TAG = "taltatia.bricknet.google";
    /**
     * onActivityResult picks its branch from these request codes, so the three values must stay
     * distinct.
     */
    private static final int REQUEST_CODE_RESOLVE_ERROR = 9000;
    private static final int REQUEST_CODE_RESOLVE_MISSING_GP = 9001;
    private static final int REQUEST_AUTHORIZATION = 1000;
    
    /**
     * Set by Initialise and embedded in the token scope in onConnected, so Initialise has to run
     * before a connection completes.
     */
    private static String s_webLoginClientId;
    /**
     * Used for Play services checks, error dialogs, UI-thread posting and launching resolution or
     * recovery intents; a null value makes Login fail at once.
     */
    private static Activity s_activity = null;
    /**
     * The one instance that every static entry point works on; Destroy drops it, and Login or
     * Initialise recreate it when null.
     */
    private static GoogleAndroidDelegate s_google = null;
    /**
     * Filled by GetAccountDetails, which resets both fields to null before each lookup.
     */
    private String m_name = "";
    private String m_id = "";
    /**
     * Null means no code is available: it is cleared at each Login, on disconnect and by
     * SetFailureState.
     */
    private String m_code = null;
    /**
     * True from the start of a Login until LoginFinished runs; it rejects a second Login and
     * duplicate finish calls.
     */
    private boolean m_inLogin = false;
    /**
     * Reset to 0 by each Login and set to 1 once the recovery intent has been shown, so a second
     * recoverable auth error gives up instead of looping.
     */
    private int m_secondTry;
    private PlusClient m_plusClient;
    /**
     * Last failed connection result; while it is set and has a resolution, the next Login starts
     * that resolution instead of connecting.
     */
    private ConnectionResult m_connectionResult;
    
    /**
     * Only logs when the activity is unset, so setActivity should be called before the first
     * instance is created.
     */
    public GoogleAndroidDelegate()
    {
        if (s_activity == null)
        {
            Log.e(TAG, "Activity is null in GoogleAndroidDelegate");
        }
    }
    
    /**
     * Builds the client only when Play services report SUCCESS and none exists yet; otherwise
     * m_plusClient can stay null, which Login treats as a failure.
     */
    private void InitialisePlusClient()
    {
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity) == ConnectionResult.SUCCESS)
        {
            if(m_plusClient == null)
            {
                m_plusClient = new PlusClient.Builder(s_activity, this, this).
                    setVisibleActivities("http://schemas.google.com/AddActivity").
                    setScopes("https://www.googleapis.com/auth/plus.login").
                    build();
            }
        }
    }
    
    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }
    
    /**
     * Repeated calls replace the client id but keep any existing instance and its client.
     */
    public static void Initialise(String webLoginClientId)
    {
        s_webLoginClientId = webLoginClientId;
        if(s_google == null)
        {
            s_google = new GoogleAndroidDelegate();
        }
    }
    
    /**
     * A later Login creates a fresh instance that has no client, and builds one from scratch.
     */
    public static void Destroy()
    {
        if(s_google != null && s_google.m_plusClient != null && s_google.m_plusClient.isConnected())
        {
            s_google.m_plusClient.disconnect();
        }
        s_google = null;
    }
    
    public static void ClearCache()
    {
        // Work is posted to the UI thread, where Login also touches the client; nothing happens
        // unless the client is connected.
        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(s_google != null && s_google.m_plusClient != null && s_google.m_plusClient.isConnected())
                {
                    Log.d(TAG, "Clearing default account and disconnecting");
                    s_google.m_plusClient.clearDefaultAccount();
                }
            }
        });
    }
    
    /**
     * Returns at once; the outcome reaches native code only through LoginFinished, either directly
     * on an early failure or later from the connection callbacks.
     */
    public static void Login()
    {
        if(s_google == null)
        {
            s_google = new GoogleAndroidDelegate();
        }
        if(s_activity == null)
        {
            // m_inLogin is set before failing so that LoginFinished's guard accepts this call and
            // notifies native code.
            s_google.m_inLogin = true;
            SetFailureState();
        }
        else
        {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
            if (available != ConnectionResult.SUCCESS)
            {
                // getErrorDialog can return null, so no dialog may be shown; any answer from the
                // dialog comes back as REQUEST_CODE_RESOLVE_MISSING_GP.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                if (dialog != null)
                {
                    dialog.show();
                }
                s_google.m_inLogin = true;
                SetFailureState();
            }
            else
            {
                s_activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again because the runnable runs later, and Destroy may have
                        // cleared the instance in between.
                        if(s_google == null)
                        {
                            s_google = new GoogleAndroidDelegate();
                        }
                        if (s_google.m_inLogin)
                        {
                            // already contacting Google to login
                            Log.e(TAG, "Google login called twice!");
                        }
                        else
                        {
                            s_google.m_inLogin = true;
                            if(s_google.m_plusClient == null)
                            {
                                s_google.InitialisePlusClient();
                            }
                            s_google.m_code = null;
                            if(s_google.m_plusClient == null)
                            {
                                SetFailureState();
                            }
                            else
                            {
                                // A connected client is cleared and disconnected first so the
                                // following connect raises onConnected again rather than reusing
                                // the old session.
                                if(s_google.m_plusClient.isConnected())
                                {
                                    s_google.m_plusClient.clearDefaultAccount();
                                    s_google.m_plusClient.disconnect();
                                }
                                s_google.m_secondTry = 0;
                                try
                                {
                                    // A stored failure with a resolution is shown to the user
                                    // first; its result arrives as REQUEST_CODE_RESOLVE_ERROR,
                                    // which then connects.
                                    if (s_google.m_connectionResult != null && s_google.m_connectionResult.hasResolution())
                                    {
                                        s_google.m_connectionResult.startResolutionForResult(s_activity, REQUEST_CODE_RESOLVE_ERROR);
                                    }
                                    else
                                    {
                                        s_google.m_plusClient.connect();
                                    }
                                }
                                catch (IntentSender.SendIntentException e)
                                {
                                    // If the resolution intent cannot be sent, the stale result is
                                    // dropped and a plain connect is tried instead.
                                    s_google.m_connectionResult = null;
                                    s_google.m_plusClient.connect();
                                }
                                catch(Exception e)
                                {
                                    s_google.m_plusClient.connect();
                                }
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Always answers through GotUserDetails, with null, null when there is no instance or client,
     * Play services are missing, or no current person is available.
     */
    public static void GetAccountDetails()
    {
        s_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(s_google != null && s_google.m_plusClient != null)
                {
                    int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
                    if (available != ConnectionResult.SUCCESS)
                    {
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                        if (dialog != null)
                        {
                            dialog.show();
                        }
                        GotUserDetails(null, null);
                    }
                    else
                    {
                        // Cleared first so a missing person does not leave the previous user's
                        // name and id behind.
                        s_google.m_name = null;
                        s_google.m_id = null;
                        Person person = s_google.m_plusClient.getCurrentPerson();
                        if (person == null)
                        {
                            GotUserDetails(null, null);
                        }
                        else
                        {
                            s_google.m_name = person.getDisplayName();
                            s_google.m_id = person.getId();
                            GotUserDetails(s_google.m_name, s_google.m_id);
                        }
                    }
                }
                else
                {
                    GotUserDetails(null, null);
                }
            }
        });
    }
    
    /**
     * Null until onConnected has stored a code for the current login.
     */
    public static String GetAuthenticationCode()
    {
        return s_google == null ? null : s_google.m_code;
    }
    
    @Override
    public void onConnected(Bundle connectionHint)
    {
        // getToken blocks on network work, so it runs on an AsyncTask; LoginFinished is then
        // called from that background thread.
        final AsyncTask task = new AsyncTask()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                Bundle bundle = new Bundle();
                bundle.putString("request_visible_actions", "http://schemas.google.com/AddActivity");
                // The scope embeds the web login client id, so a null s_webLoginClientId is placed
                // into the string as the text null.
                String scopes = "oauth2:server:client_id:" + s_webLoginClientId + ":api_scope:https://www.googleapis.com/auth/plus.login";
                String email = m_plusClient.getAccountName();
                // The catch order matters: GooglePlayServicesAvailabilityException is a
                // UserRecoverableAuthException, which in turn is a GoogleAuthException, so each
                // narrower type is caught before its parent.
                try
                {
                    m_code = GoogleAuthUtil.getToken(s_activity, email, scopes, bundle);
                    LoginFinished();
                }
                catch (final GooglePlayServicesAvailabilityException e1)
                {
                    // Dialogs need the UI thread, while the failure itself is reported right away
                    // from the background thread.
                    s_activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Dialog dialog = GooglePlayServicesUtil
                                .getErrorDialog(e1.getConnectionStatusCode(), s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                            if (dialog != null)
                            {
                                dialog.show();
                            }
                        }
                    });
                    SetFailureState();
                }
                catch (IOException e1)
                {
                    SetFailureState();
                }
                catch (final UserRecoverableAuthException e)
                {
                    // The recovery intent has already been shown once, so the account is cleared,
                    // access revoked and the login failed.
                    if (s_google.m_secondTry == 1)
                    {
                        s_google.m_plusClient.clearDefaultAccount();
                        s_google.m_plusClient.revokeAccessAndDisconnect(s_google);
                        SetFailureState();
                    }
                    else
                    {
                        // The recovery intent's result arrives as REQUEST_AUTHORIZATION, which
                        // reconnects and so runs onConnected again.
                        s_activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Mark that the recovery intent has already been shown once
                                s_google.m_secondTry = 1;
                                Intent recoveryIntent = e.getIntent();
                                s_activity.startActivityForResult(recoveryIntent, REQUEST_AUTHORIZATION);
                            }
                        });
                    }
                }
                catch (GoogleAuthException e1)
                {
                    SetFailureState();
                }
                catch (Exception e1)
                {
                    SetFailureState();
                }
                return null;
            }
        };
        task.execute((Void)null);
    }
    
    @Override
    public void onDisconnected()
    {
        // A disconnect makes any earlier code unavailable to GetAuthenticationCode.
        m_code = null;
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        int errorCode = result.getErrorCode();
        if(result.hasResolution())
        {
            // Try and recover from the connection failure
            try
            {
                result.startResolutionForResult(s_activity, REQUEST_CODE_RESOLVE_ERROR);
            }
            catch (Exception e)
            {
                m_connectionResult = null;
                m_plusClient.connect();
                return;
            }
        }
        else
        {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
            if (dialog != null)
            {
                dialog.show();
            }
            // Without a resolution there is nothing more to try, so the login is failed now; the
            // stored result has no resolution, so the next Login just connects.
            SetFailureState();
        }
        m_connectionResult = result;
    }
    
    @Override
    public void onAccessRevoked(ConnectionResult result)
    {
    }
    
    /**
     * Expects s_google and its client to exist for the handled codes; any other request code is
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_RESOLVE_ERROR:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // Cleared so the next Login does not reopen a resolution that has already
                    // succeeded.
                    s_google.m_connectionResult = null;
                    s_google.m_plusClient.connect();
                }
                else
                {
                    Log.e(TAG, "Unable to recover from a connection failure.");
                    SetFailureState();
                }
                break;
            }
            
            case REQUEST_CODE_RESOLVE_MISSING_GP:
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // The client may not exist yet, because Play services were missing when Login
                    // last ran.
                    s_google.InitialisePlusClient();
                    s_google.m_plusClient.connect();
                }
                else
                {
                    Log.e(TAG, "Unable to install Google Play services.");
                    SetFailureState();
                }
                break;
            }
            
            case REQUEST_AUTHORIZATION:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // Reconnecting runs onConnected again, which retries getToken now that the
                    // user has granted permission.
                    s_google.m_plusClient.connect();
                }
                else
                {
                    Log.e(TAG, "User didn't allow permissions.");
                    SetFailureState();
                }
                break;
            }
        }
    }
    
    /**
     * Clears the code before finishing, so native code reading GetAuthenticationCode sees null for
     * a failed login.
     */
    private static void SetFailureState()
    {
        if (s_google != null)
        {
            s_google.m_code = null;
        }
        LoginFinished();
    }

    /**
     * Only the first call per login passes the guard; a second call logs with a stack trace and
     * does not reach native code.
     */
    public static void LoginFinished()
    {
        if (!s_google.m_inLogin)
        {
            Log.e(TAG, "Google login callback called twice!");                    
            Log.e(TAG, Log.getStackTraceString(new Exception()));                    
            return;
        }
        s_google.m_inLogin = false;

        // Native calls are serialised on NativeGameLib's sync object because they can come from
        // the UI thread or the background task.
        synchronized (NativeGameLib.GetSyncObj())
        {        		
            LoginFinishedNative();
        }
    }

    public static void GotUserDetails(String name, String id)
    {
        // Holds the same lock as LoginFinished so user details and login results do not reach
        // native code at the same time.
        synchronized (NativeGameLib.GetSyncObj())
        {        		
            GotUserDetailsNative(name, id);
        }
    }

    private native static void LoginFinishedNative();
    private native static void GotUserDetailsNative(String name, String id);
}

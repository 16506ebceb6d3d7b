// Stand-in for Google Play services (sign-in, no Google server): a Google+ client that signs in with the device's first Google account.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.model.people.Person;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlusClient implements GooglePlayServicesClient
{
    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mDefaultAccountName;
    private String mAccountName;
    private boolean mConnecting;
    private boolean mConnected;

    private PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
    {
        mContext = context;
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public interface OnAccessRevokedListener
    {
        void onAccessRevoked(ConnectionResult status);
    }

    public static class Builder
    {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        // every requested activity type and scope is granted: there is no consent screen
        public Builder setVisibleActivities(String... activityTypes)
        {
            return this;
        }

        public Builder setScopes(String... scopes)
        {
            return this;
        }

        public PlusClient build()
        {
            return new PlusClient(mContext, mCallbacks, mFailedListener);
        }
    }

    @Override
    public void connect()
    {
        if (mConnected || mConnecting)
        {
            return;
        }
        mConnecting = true;
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mConnecting)
                {
                    return; // disconnected before the answer came
                }
                mConnecting = false;
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
                if (status != ConnectionResult.SUCCESS)
                {
                    mFailedListener.onConnectionFailed(new ConnectionResult(status, null));
                    return;
                }
                Account account = chooseAccount();
                if (account == null)
                {
                    // resolved by the account chooser, as Play services do
                    PendingIntent chooser = PendingIntent.getActivity(mContext, 0, new Intent(mContext, AccountChooserActivity.class),
                            PendingIntent.FLAG_IMMUTABLE);
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
                    return;
                }
                mDefaultAccountName = account.name;
                mAccountName = account.name;
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    // the default account while it is still on the device, else the device's first Google account
    private Account chooseAccount()
    {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        for (Account account : accounts)
        {
            if (account.name.equals(mDefaultAccountName))
            {
                return account;
            }
        }
        return accounts.length > 0 ? accounts[0] : null;
    }

    @Override
    public void disconnect()
    {
        mConnecting = false;
        mConnected = false;
        mAccountName = null;
    }

    @Override
    public boolean isConnected()
    {
        return mConnected;
    }

    public String getAccountName()
    {
        if (!mConnected)
        {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return mAccountName;
    }

    /**
     * In Play services the next connect then offers a choice of account, but here chooseAccount
     * silently takes the device's first Google account.
     */
    public void clearDefaultAccount()
    {
        mDefaultAccountName = null;
    }

    public void revokeAccessAndDisconnect(final OnAccessRevokedListener listener)
    {
        // Nothing is revoked on any server here, unlike the library, which revokes the app's
        // granted access; this only forgets the default account, disconnects and always reports
        // SUCCESS.
        mDefaultAccountName = null;
        disconnect();
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
            }
        });
    }

    // the profile of the signed-in account: its id is derived from the account, its name is the address's local part
    public Person getCurrentPerson()
    {
        if (!mConnected)
        {
            return null;
        }
        final String accountName = mAccountName;
        final UUID uuid = UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8));
        return new Person()
        {
            @Override
            public String getId()
            {
                return Long.toUnsignedString(uuid.getMostSignificantBits());
            }

            @Override
            public String getDisplayName()
            {
                int at = accountName.indexOf('@');
                return at > 0 ? accountName.substring(0, at) : accountName;
            }
        };
    }
}

// Stand-in for Google Play services (sign-in, no Google server): tokens and server auth codes for the device's Google accounts.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil()
    {
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
        throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
        {
            Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE));
            throw new GooglePlayServicesAvailabilityException(status, "GooglePlayServicesNotAvailable", install);
        }
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE))
        {
            if (account.name.equals(accountName))
            {
                String token = UUID.randomUUID().toString().replace("-", "");
                // a scope starting "oauth2:server:" asks for a one-time server auth code, any other for an access token
                return scope != null && scope.startsWith("oauth2:server:") ? "4/" + token : "ya29." + token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}

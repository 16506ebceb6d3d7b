// Stand-in for Google Play services (sign-in, no Google server): whether Play services is installed, and the dialog offering it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class GooglePlayServicesUtil
{
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil()
    {
    }

    /**
     * Checks only that the package is installed, whereas the library can also return
     * SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED or SERVICE_INVALID.
     */
    public static int isGooglePlayServicesAvailable(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode)
    {
        // The library also builds dialogs for update-required and disabled codes; here they give
        // null.
        if (errorCode != ConnectionResult.SERVICE_MISSING)
        {
            return null;
        }
        return new AlertDialog.Builder(activity)
            .setTitle("Get Google Play services")
            .setMessage("This app won't run without Google Play services, which are missing from your phone.")
            .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
                    activity.startActivityForResult(install, requestCode);
                }
            })
            .create();
    }
}

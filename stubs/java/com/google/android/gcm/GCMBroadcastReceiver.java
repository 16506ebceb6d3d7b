// Stand-in for the GCM client library (no Google server): the receiver that hands push-service broadcasts to the app's GCM intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Intent work = new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(work);
    }

    protected String getGCMIntentServiceClassName(Context context)
    {
        return context.getPackageName() + ".GCMIntentService";
    }
}

/*
 * Passes each received broadcast, with its context and intent, to GCMIntentService.notify with the
 * flag set to true.
 */
package com.taltatia.mortar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){

        GCMIntentService.notify(context, intent, true);
    }
}

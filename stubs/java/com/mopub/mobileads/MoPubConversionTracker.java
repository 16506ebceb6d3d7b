// Stand-in for the MoPub ads SDK (no ad server): the app-open report, kept on the device.
package com.mopub.mobileads;

import android.content.Context;
import android.content.SharedPreferences;

public class MoPubConversionTracker {

    // The first open of the app is reported once; the mark stays in the SDK's preferences.
    public void reportAppOpen(Context context) {
        if (context == null) {
            return;
        }
        String key = context.getPackageName() + " tracked";
        SharedPreferences settings = context.getSharedPreferences("mopubSettings", Context.MODE_PRIVATE);
        if (!settings.getBoolean(key, false)) {
            settings.edit().putBoolean(key, true).commit();
        }
    }
}

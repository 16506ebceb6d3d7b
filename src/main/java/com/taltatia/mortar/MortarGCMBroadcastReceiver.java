package com.taltatia.mortar;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Only the service lookup is changed. Receiving GCM intents is left to the base class.
 */
public class MortarGCMBroadcastReceiver extends GCMBroadcastReceiver {
	// Routes GCM intents to the game's own intent service
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();		
	}
}

/*
 * Static bridge that gives callers the running game activity as a context, a network check, and a
 * way to show HTML only when the device is online.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

public class Advertising {
	// The activity that we are running in
	public static MortarGameActivity activity = null;

	public static Handler handler = null;
	
	public static Context getContext()
	{
		return activity;
	}

	/**
	 * Requires activity to be set first; returns false when there is no connectivity service or no
	 * active network.
	 */
	public static boolean isConnected() {
		final ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null && connMgr.getActiveNetworkInfo() != null) {
			return connMgr.getActiveNetworkInfo().isConnected();
		}
		
		return false;
	}

	/**
	 * An offline call logs and returns false without calling the activity.
	 */
	public static boolean showWebHtml(String html) {
		boolean ret = false;
		if (!isConnected()) {
			Log.i("taltatia.Mortar", "No network connection.  Dismissing web.");
		} else {
			ret = activity.showWebHtml(html);
		}
		return ret;
	}

}

/*
 * Looks up the InMobi application ID in the app's manifest meta-data and keeps it in a static
 * cache shared by the InMobi adapters.
 */
package com.taltatia.mortar;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

class Provider_MoPubBackend_InMobi {

	protected static String s_inMobiAppId = "";
	
	public static String GetAppId()
	{
		// A non-empty cached ID is returned without touching the package manager; otherwise the
		// lookup is repeated on each call.
		if (s_inMobiAppId.length() > 0)
		{
			return s_inMobiAppId;
		}
		
		try {
			final MortarGameActivity activity = MortarGameActivity.sActivity;
			final Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData.containsKey("com.taltatia.mortar.inmobi_app_id") == true) {
				s_inMobiAppId = metaData.getString("com.taltatia.mortar.inmobi_app_id");
			} else {
				Log.d("taltatia.mortar", "InMobi app ID not found");
			}
		}
		catch (final Throwable e) {
			Log.w("taltatia.mortar", "Couldn't get InMobi app ID");
		}		
		
		return s_inMobiAppId;
	}

};

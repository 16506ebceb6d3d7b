/*
 * Keeps the deep link id from the last intent passed to handleDeepLink in a static field, which
 * GetDeepLinkData returns, and that field is null before any call.
 */
package com.taltatia.bricknet;

import android.content.Intent;

import com.google.android.gms.plus.PlusShare;

public class GoogleDeepLinkService
{	    
    private static String s_deepLinkData;
    
	public static void handleDeepLink(Intent intent)
    {
        s_deepLinkData = PlusShare.getDeepLinkId(intent);
    }
	
	public static String GetDeepLinkData()
    {
		// returns the cached deep link data
        return s_deepLinkData;
    }

	private native static void GotDeepLinkDataNative(String deepLinkData);
}

package com.taltatia.bricknet;

import android.content.Intent;

import com.google.android.gms.plus.PlusShare;

public class GoogleDeepLinkService
{	    
    private static String s_deepLinkData;
    
	public static void handleDeepLink(Intent intent)
    {
        String deepLinkData = PlusShare.getDeepLinkId(intent);
        s_deepLinkData = deepLinkData;
    }
	
	public static String GetDeepLinkData()
    {
		// returns the cached deep link data
        return s_deepLinkData;
    }

	private native static void GotDeepLinkDataNative(String deepLinkData);
}

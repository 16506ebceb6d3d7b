/*
 * Posts share content from the game through Google+ and reports each outcome to native code
 * through FeedPostResult, under NativeGameLib's sync object. setActivity must be called first:
 * with no activity, both entry points only log and no result is reported. FeedPost checks Play
 * services on the UI thread and launches the PlusShare intent, whose result comes back through
 * onActivityResult. FeedPostInteractive builds a share URL and shows it in a GoogleWebDialog, and
 * the dialog's completion listener reports the result.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;
import com.taltatia.mortar.NativeGameLib;

public class GoogleSocialService
{	
    // Tag for logging
    private static final String TAG = "com.taltatia.bricknet.GoogleSocialService";
    
    /**
     * Request codes matched in onActivityResult: one for the Play services error dialog and one
     * for the share activity.
     */
    private static final int GOOGLE_PLUS_APP_FIX 	= 6000;
    private static final int GOOGLE_FEED_POST_FINISH = 6001;
    
	private static Activity s_activity = null;
	
	public static void setActivity(Activity activity)
	{
		s_activity = activity;
	}
	
    public static void FeedPostResult(boolean success)
    {
    	// forward the post result back to game code
    	synchronized(NativeGameLib.GetSyncObj())
		{
			FeedPostResultNative(success);
		}
    }

    private static native void FeedPostResultNative(boolean success);

	public static void FeedPost(final String message, final String link, final String picture, final String name, final String caption, final String clientId) 
	{
		if(s_activity == null)
		{
			Log.d(TAG,"activity is null");
		}
		else
		{
			// The Play services check and the activity launch run on the UI thread.
			s_activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					GoogleSocialService.FeedPostShow(message, link, picture, name, caption, clientId);
				}
			});
		}
	}
	
	public static void FeedPostInteractive(final String title, final String message, final String deepLink, final String clientId)
	{
		if(s_activity == null)
		{
			Log.d(TAG,"activity is null");
		}
		else
		{
			s_activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Each parameter value is URL-encoded; deepLink fills both the deep-link id
					// and the call-to-action deep link.
					String url = "https://plus.google.com/share";
					url += "?client_id=" + Uri.encode(clientId);
					url += "&title=" + Uri.encode(title);
					url += "&text=" + Uri.encode(message);
					url += "&dl_id=" + Uri.encode(deepLink);
					url += "&callToActionDeepLinkId=" + Uri.encode(deepLink);
					url += "&callToActionLabel=JOIN";
					url += "&isInteractivePost=1";
					url += "&continue=http%3A%2F%2Flogin.example%2Fshare";
					
					GoogleWebDialog dialog = new GoogleWebDialog(s_activity, url);
					dialog.setOnCompleteListener(new GoogleWebDialog.OnCompleteListener()
					{
						@Override
						public void onComplete(Bundle values, Exception error)
						{
							// Success is reported only when there is no error and values is
							// non-null.
							if(error != null)
							{
								FeedPostResult(false);
							}
							else
							{
								if(values != null)
								{
									FeedPostResult(true);
								}
								else
								{
									FeedPostResult(false);
								}
							}
						}
					});
		    		// The fullscreen flag is set on the dialog's window before it is shown.
		    		Window window = dialog.getWindow();
		    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					dialog.show();
				}
			});
		}
	}
	
	private static void FeedPostShow(String message, String link, String picture, String name, String caption, String clientId)
	{
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
        if(errorCode == ConnectionResult.SUCCESS)
		{
			PlusShare.Builder builder = new PlusShare.Builder(s_activity);
			builder = builder.setType("text/plain");
			builder = builder.setText(message);
			
			// The content URL is the link when one is given, otherwise the picture.
			if(link != null)
			{
				builder = builder.setContentUrl(Uri.parse(link));
			}
			else
			{		
				builder = builder.setContentUrl(Uri.parse(picture));
			}
			
			builder = builder.setContentDeepLinkId("deepLinkId");

			s_activity.startActivityForResult(builder.getIntent(), GOOGLE_FEED_POST_FINISH);
		}
        else
        {
        	// When Play services is unavailable an error dialog is shown; if no dialog can be
        	// made, failure is reported at once.
        	Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, GOOGLE_PLUS_APP_FIX);
        	if(dialog != null)
        	{
        		dialog.show();
        	}
        	else
        	{
        		FeedPostResult(false);
        	}
        }
	}
	
	/**
	 * Results for other request codes are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == GOOGLE_FEED_POST_FINISH)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				FeedPostResult(true);
			}
			else
			{
				FeedPostResult(false);
			}
		}
		else if(requestCode == GOOGLE_PLUS_APP_FIX)
		{
			// Coming back from the Play services fix always reports failure, so the game has to
			// call FeedPost again.
			FeedPostResult(false);
		}
	}
}

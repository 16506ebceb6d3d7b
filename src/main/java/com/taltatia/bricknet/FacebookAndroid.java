/*
 * Connects native game code to the Facebook Android SDK. Native code calls the static methods,
 * which switch to the activity's UI thread to log in, fetch the user's name and id, or show a feed
 * dialog, and then report back through native callbacks. All state lives in statics: the activity,
 * the saved bundle, a UiLifecycleHelper, and the one instance Initialize creates, which holds the
 * name, id, token and seconds until expiry. The helper is built only if setActivity or onCreate
 * stored an activity before that instance was constructed. The host activity must forward its
 * lifecycle events to the static onX methods, and each native call is made while holding
 * NativeGameLib's shared sync object.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.taltatia.mortar.NativeGameLib;

import java.util.Date;

public class FacebookAndroid
{
	/**
	 * Activity used for every UI-thread hop, every session open and every dialog; it is set by
	 * setActivity or onCreate.
	 */
	private static Activity s_activity = null;
	
	/**
	 * Login, the feed post and the getters all read this instance, so Initialize must have run
	 * before any of them.
	 */
	private static FacebookAndroid s_fb = null;
	private static UiLifecycleHelper s_fbUiLifecycleHelper = null;
	/**
	 * Bundle from the most recent onCreate, kept so the constructor can replay it into a helper
	 * created after the activity.
	 */
	private static Bundle s_savedInstanceState = null;
	
	/**
	 * Static so GetApplicationId can return it; each construction overwrites it.
	 */
	private static String s_applicationId;
	private String m_name;
	private String m_id;
	private String m_accessToken;
	/**
	 * Seconds from login until the token expires, not an absolute time.
	 */
	private int m_expiresIn;
	
	public FacebookAndroid(String appId)
	{
		s_applicationId = appId;
		
		// Name and id start as empty strings, not null; the null token keeps HasToken false until
		// a login succeeds.
		m_name = "";
		m_id = "";
		m_accessToken = null;
		m_expiresIn = 0;
		
	    try
	    {
	    	Log.i("com.taltatia.FacebookAndroid", "Creating ui helper");
	        
	        // Setup the lifecycle of the Facebook full auth api.
	    	if (s_activity != null)
	    	{
		        s_fbUiLifecycleHelper = new UiLifecycleHelper(s_activity, new Session.StatusCallback() {
		        	@Override
		            public void call(Session session, SessionState state, Exception exception) {
		                Log.i("com.taltatia.FacebookAndroid", "Session state: " + state);
		            }
		        });
		         
		        // The helper is created after the activity, so it is taken through onCreate and
		        // onResume here to catch up with it.
		        s_fbUiLifecycleHelper.onCreate(s_savedInstanceState);
		        s_fbUiLifecycleHelper.onResume();
	    	}
	    }
	    catch (Exception e)
	    {
			Log.e("com.taltatia.FacebookAndroid", "Exc: " + e);
	    }
	}
	
	public static void setActivity(Activity activity)
	{
		s_activity = activity;
	}
	
	public static Activity GetActivity()
	{
		return s_activity;
	}
	
	/**
	 * A second call keeps the existing instance and ignores the new appId.
	 */
	public static void Initialize(String appId)
	{
		if (s_fb == null)
		{
			s_fb = new FacebookAndroid(appId);
		}
	}
	
	/**
	 * Drops only the instance, so a later Initialize builds a fresh one; the helper and activity
	 * statics stay as they are.
	 */
	public static void Destroy()
	{
		if (s_fb != null)
		{
			s_fb = null;
		}
	}
	
	public static void onCreate (Bundle savedInstanceState, Activity activity)
	{
		Log.i("com.taltatia.FacebookAndroid", "onCreate");
		
		// Stored even when no helper exists yet, so the constructor can replay it.
		s_savedInstanceState = savedInstanceState;
		s_activity = activity;
		
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onCreate(savedInstanceState);
	}
	
	/**
	 * Login runs through another activity, and its result must reach the helper for the session to
	 * finish opening.
	 */
	public static void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		Log.i("com.taltatia.FacebookAndroid", "onActivityResult");
 
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onResume ()
	{
		Log.i("com.taltatia.FacebookAndroid", "onResume");
 
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onResume();
	}
	
	public static void onPause ()
	{
		Log.i("com.taltatia.FacebookAndroid", "onPause");
 
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onPause();
	}

	
	public static void onSaveInstanceState (Bundle outState)
	{
		Log.i("com.taltatia.FacebookAndroid", "onSaveInstanceState");
 
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	public static void onDestroy ()
	{
		Log.i("com.taltatia.FacebookAndroid", "onDestroy");
 
		if (s_fbUiLifecycleHelper != null)
			s_fbUiLifecycleHelper.onDestroy();
	}
	
	/**
	 * Before Initialize, this asks native code for the id under the shared lock and caches it;
	 * after Initialize it returns the appId given to the constructor.
	 */
	public static String GetApplicationId()
	{
		if (s_fb == null)
		{
			synchronized (NativeGameLib.GetSyncObj())
			{
				s_applicationId = GetApplicationIdNative();
			}
		}
		return s_applicationId;
	}
	
	private native static String GetApplicationIdNative();
	
	//*******************************************************************************
	//** User details
	//*******************************************************************************
	public static void GetUserDetails (final int callbackPtr)
	{
		// Requests the logged-in user's profile from the UI thread; callbackPtr is passed back to
		// native code untouched.
		GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		        Request.executeMeRequestAsync(Session.getActiveSession(), 
	    	    		new Request.GraphUserCallback() {
	    			        
        			@Override
        			public void onCompleted (GraphUser user, Response response)
        			{
        				// A user is stored and reported only if the instance still exists; a null
        				// user reports null name and id.
        				if (user != null)
        				{
	    					if (s_fb != null)
	    					{
	    						synchronized (NativeGameLib.GetSyncObj())
	    						{
	    							s_fb.m_name = user.getName();
	    							s_fb.m_id = user.getId();
	    							GotUserDetails (s_fb.m_name, s_fb.m_id, callbackPtr);
	    						}
	    					}
        				}
        				else
        				{
        					GotUserDetails (null, null, callbackPtr);
        				}
    	    		}
    	    	});
			}
		});		
	}
	
	private native static void GotUserDetailsNative (String name, String id, int callbackPtr);
	/**
	 * Holding the shared lock keeps this native call from running alongside other native entry
	 * points.
	 */
	public static void GotUserDetails (String name, String id, int callbackPtr)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			GotUserDetailsNative(name, id, callbackPtr);
		}
	}
	
	//*******************************************************************************
	//** Login logout procedures
	//*******************************************************************************
	public static void Login()
	{
		// Opens the active session, allowing login UI, and calls LoginFinished once the state
		// moves past OPENING.
		GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Session.openActiveSession(s_activity, true, new Session.StatusCallback()
				{ 
					@Override 
					public void call(Session session, SessionState state, Exception exception)
					{
						synchronized (NativeGameLib.GetSyncObj())
						{
							// OPENING is an intermediate state, so skipping it keeps LoginFinished
							// for settled outcomes.
							if (state != SessionState.OPENING)
							{
							     if (session != null)
							     {
							    	 if (session.isOpened())
							    	 {
							    		 s_fb.m_accessToken = session.getAccessToken();
							    		 // Expiry as seconds from now. For example, an expiration
							    		 // 3,600,500 ms ahead gives 3600, since the integer
							    		 // division drops the remainder.
							    		 s_fb.m_expiresIn = (int) ((session.getExpirationDate().getTime() - (new Date()).getTime()) / 1000);
							    		 Log.i("com.taltatia.FacebookAndroid", "Facebook session is opened.");
							    	 }
							    	 else
							    	 {
							    		 Log.i("com.taltatia.FacebookAndroid", "Facebook session is not opened.");
							    	 }
							    	 
							    	 // Native code is told the login finished whether or not the
							    	 // session opened, so it must read HasToken or GetToken to
							    	 // learn the outcome.
							    	 LoginFinished();
							     }
							     else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
							     {
							    	 // With no session object, only the closed states count as a
							    	 // finished attempt.
							    	 LoginFinished();
							     }
							}
						}
					}
				});
			}
		});		
	}
    
    private native static void LoginFinishedNative(); 
	
    /**
     * Returns the empty string until GetUserDetails has succeeded.
     */
    public static String GetName()
    {
    	return s_fb.m_name;
    }
    
    public static boolean HasToken()
    {
    	return s_fb.m_accessToken != null;
    }
    
    public static String GetToken()
    {
    	return s_fb.m_accessToken;
    }
    
    public static int GetExpiresIn()
    {
    	// The value as of login; it is not recomputed as time passes.
    	return s_fb.m_expiresIn;
    }
    
    /**
     * Closes the active session and clears its stored token; the instance's cached token and
     * expiry are not touched.
     */
    public static void ClearCache()
    {
		GetActivity().runOnUiThread(new Runnable()
		{
		    
	    	@Override
	    	public void run()
	    	{
			    if (Session.getActiveSession() != null)
			    {
			    	Session.getActiveSession().closeAndClearTokenInformation();
			    }
	    	}
		});
    }
    
	public static void LoginFinished()
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			LoginFinishedNative();
		}
	}
	
	//*******************************************************************************
	//** Post on feed
	//*******************************************************************************
	public static void FeedPost (final String message, final String link, final String picture, final String name, final String caption, final String description)
	{
		// If a session is already open the dialog appears at once; otherwise a login runs first
		// and the dialog follows when the session opens.
		GetActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			    Session session = Session.getActiveSession();
			    if (session != null && session.isOpened())
			    {
			    	FeedPostShow(message, link, picture, name, caption, description);
			    }
		    	else
		    	{
			    	Session.openActiveSession(s_activity, true, new Session.StatusCallback()
					{ 
						
						@Override
						public void call(Session session, SessionState state, Exception exception)
						{
							synchronized (NativeGameLib.GetSyncObj())
							{
								if (session.isOpened())
								{
									s_fb.m_accessToken = session.getAccessToken();
						    		s_fb.m_expiresIn = (int) ((session.getExpirationDate().getTime() - (new Date()).getTime()) / 1000);
						    		

					    			// The dialog is built through runOnUiThread because Android
					    			// dialogs must be created on the UI thread.
					    			s_activity.runOnUiThread(new Runnable()
									{
					    				@Override
					    				public void run()
					    				{
					    					FeedPostShow(message, link, picture, name, caption, description);
					    				}
									});
					    	 	}
						    	 else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
						    	 {
					    			// A failed login still reports a feed result, so native code
					    			// hears about each attempt that ends closed; intermediate
					    			// states report nothing. Java monitors are reentrant, so
					    			// taking the lock again here is harmless.
					    			synchronized(NativeGameLib.GetSyncObj())
					    		    {
				    		    		Log.i("taltatia.mortar", "Facebook login failed. Session is " + state.toString() + ". Exception is " + exception);
					    				s_fb.FeedPostResultNative();
					    		    }
						    	 }
							}
						}
					});
			    	}
		    	}
			});
	}
 
	
	/**
	 * Builds the "feed" dialog parameters. FeedPostResultNative fires on every completion, whether
	 * the post succeeded, was cancelled or failed, so native code cannot tell these apart.
	 */
	private static void FeedPostShow (String message, String link, String picture, String name, String caption, String description) 
	{
	    // Post params for the Feed Dialog to stream.publish method.
	    Bundle postParams = new Bundle();
	    postParams.putString("name", name);
	    postParams.putString("caption", caption);
	    postParams.putString("description", description);
	    postParams.putString("picture", picture);
	    postParams.putString("link", link);
	 
	    postParams.putString("message", message);
	     
	    // Show the Feed Dialog for stream.publish action.
	    WebDialog feedDialog = (
	        new WebDialog.Builder(s_activity,
	        Session.getActiveSession(),
	        "feed",
	        postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values, FacebookException error) {
		    		Log.i("taltatia.mortar", "Facebook post to feed onComplete");
		    		
		    		if (error != null)
		    		{
		    			Log.e("taltatia.mortar", error.toString());
		    		}
		    		
	    			synchronized(NativeGameLib.GetSyncObj())
	    		    {
	    				s_fb.FeedPostResultNative();
	    		    }
	            }

	        }).build();
	    
	    // The fullscreen flag hides the status bar while the dialog is shown.
	    feedDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    feedDialog.show();
	}
 
    private native void FeedPostResultNative();   
}

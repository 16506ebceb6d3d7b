/*
 * Shows app-request dialogs, sent to chosen friends, to suggested friends, or frictionless, and
 * reports one status code per call to native code through callbackPtr. Each public method packs a
 * Bundle and hands it to ShowDialogWithoutNotificationBar. That method checks for an open session
 * and an activity, then builds a full-screen dialog on the UI thread.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.taltatia.mortar.NativeGameLib;

public class FacebookSocialService {

	/**
	 * These values are the status codes native code receives in RequestResultCallbackNative.
	 */
	static final int STATUS_UNKNOWN = 0;
	static final int STATUS_CANCELLED = 1;
	static final int STATUS_SUCCESS = 2;
	static final int STATUS_NOT_SIGNED_IN = 3;

	public static void SendRequestToFriend(final String to,
			final String title, final String message, final String data,
			int callbackPtr) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("message", message);
		params.putString("to", to);
		params.putString("data", data);

		ShowDialogWithoutNotificationBar("apprequests", params, callbackPtr);
	}

	public static void SuggestRequestToFriends(final String suggestions,
			final String title, final String message, final String data,
			int callbackPtr) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("message", message);
		params.putString("suggestions", suggestions);
		params.putString("data", data);
		ShowDialogWithoutNotificationBar("apprequests", params, callbackPtr);
	}

	public static void SendFrictionlessRequestToFriend(final String to,
			final String title, final String message, final String data,
			int callbackPtr) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("message", message);
		params.putString("to", to);
		params.putString("data", data);

		// The only difference from SendRequestToFriend is this extra parameter.
		params.putString("frictionless", "1");

		ShowDialogWithoutNotificationBar("apprequests", params, callbackPtr);
	}

	private static void ShowDialogWithoutNotificationBar(
			final String action, final Bundle params, final int callbackPtr) {
		final Activity activity;
		// Without an open session, NOT_SIGNED_IN is reported at once and no dialog appears.
		if (Session.getActiveSession() == null
				|| Session.getActiveSession().isOpened() == false) {
			RequestResultCallback(STATUS_NOT_SIGNED_IN, callbackPtr);
			return;
		}

		activity = FacebookAndroid.GetActivity();
		if (activity == null) {
			// Without an activity there is no UI thread to use, so UNKNOWN is reported.
			RequestResultCallback(STATUS_UNKNOWN, callbackPtr);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebDialog dialog = new WebDialog.Builder(activity, Session
						.getActiveSession(), action, params)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								if (error != null) {
									// A cancellation maps to STATUS_CANCELLED; any other error
									// maps to STATUS_UNKNOWN.
									if (error instanceof FacebookOperationCanceledException)
										RequestResultCallback(STATUS_CANCELLED,
												callbackPtr);
									else
										RequestResultCallback(STATUS_UNKNOWN,
												callbackPtr);
								} else {
									// Success counts only when the dialog returns a "request" id;
									// completing without one is reported as UNKNOWN.
									final String requestId = values
											.getString("request");
									if (requestId != null) {
										RequestResultCallback(STATUS_SUCCESS,
												callbackPtr);
									} else {
										RequestResultCallback(STATUS_UNKNOWN,
												callbackPtr);
									}
								}
							}
						}).build();

				// The fullscreen flag hides the status bar over the dialog.
				dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				dialog.show();
			}
		});
	}

	/**
	 * Native callbacks run under the shared lock, one at a time with the other native entry
	 * points.
	 */
	public static void RequestResultCallback(int status, int callbackPtr) {
		synchronized (NativeGameLib.GetSyncObj()) {
			RequestResultCallbackNative(status, callbackPtr);
		}
	}

	private native static void RequestResultCallbackNative(int status,
			int callbackPtr);
}

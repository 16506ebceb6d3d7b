/*
 * Hosts the game as one fullscreen activity. onCreate builds a GameManager and a MortarGameView
 * inside a FrameLayout, sends committed text to NativeGameLib one code point at a time, and gives
 * this activity to the advertising, push, web view, Facebook and Google helper classes through
 * their static setters. Lifecycle, focus, key, activity-result and intent callbacks are then
 * passed on to the view, NativeGameLib, SoundStateManager and those helpers. The static sActivity
 * field lets other code reach the current instance. Public methods such as doLicenseCheck,
 * showWebHtml, UpdateDialog, shutdownApp and restartApp let callers show UI or end the app.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;
import com.taltatia.bricknet.BricknetWebView;
import com.taltatia.bricknet.FacebookAndroid;
import com.taltatia.bricknet.FacebookDeepLinkService;
import com.taltatia.bricknet.GoogleAndroidDelegate;
import com.taltatia.bricknet.GoogleDeepLinkService;
import com.taltatia.bricknet.GooglePlayBillingService;
import com.taltatia.bricknet.GoogleSocialService;

public class MortarGameActivity extends Activity
{
	/**
	 * Dialog id for the quit confirmation; onCreateDialog serves any other id from
	 * MortarDialog.sDialogs.
	 */
	static final int QUIT_DIALOG = 1;
	// The game's licensing public key is not kept in this source tree
	private static final String BASE64_PUBLIC_KEY = "";

	/**
	 * Set in onCreate and read by static helpers such as QueueEventOnRenderThread; it is null
	 * until the first onCreate and then points at the most recently created instance.
	 */
	public static MortarGameActivity sActivity = null;

	/**
	 * Held as the interface so that lifecycle, key and queueing calls go through IMortarGameView,
	 * while the concrete MortarGameView is the view added to the container.
	 */
	public IMortarGameView mView = null;
	/**
	 * Root of the content view; overlays such as the HTML panel from showWebHtml are added here on
	 * top of the game view, and BricknetWebView is given it too.
	 */
	public FrameLayout mViewContainer = null;
	private GameManager mGameManager = null;
	/**
	 * Created only by doLicenseCheck, so it stays null unless a check was started; onDestroy tests
	 * for null before releasing it.
	 */
	private LicenseChecker mLicenseChecker = null;

	/**
	 * Registered in onCreate for screen-off and user-present broadcasts and unregistered in
	 * onDestroy; any action other than screen-off counts as user-present, which holds because the
	 * filter admits only those two.
	 */
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
				SoundStateManager.onRecieveScreenOff();
			else
				SoundStateManager.onRecieveUserPresent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the view and helpers are built, so static callers use this instance from the
		// start of creation.
		sActivity = this;
		// requestWindowFeature must come before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Advertising.activity = this;
		// Work posted through this handler runs on the UI thread, whichever thread posts it.
		Advertising.handler = new Handler(Looper.getMainLooper());
		PushServiceUtilities.activity = this;

		mGameManager = new GameManager(this, this);
		MortarGameView view = new MortarGameView(this, mGameManager);
		mView = view;
		mViewContainer = new FrameLayout(this);
		mViewContainer.addView(view);
		setContentView(mViewContainer);

		SoftKeyboard.Prepare(mView);
		mView.setTextInputListener(new TextInputListener()
		{
			public boolean onCommitText(CharSequence text, int newCursorPosition)
			{
				String s = text.toString();
				// Steps by code point rather than by char, so a character stored as a surrogate
				// pair reaches the engine as one value; for example, an emoji takes two chars, i
				// advances by 2, and one call is made.
				for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1))
				{
					NativeGameLib.keyboardProcessCharacter(s.codePointAt(i));
				}
				return true;
			}
		});

		BricknetWebView.setActivity(this);
		BricknetWebView.setFrameLayout(mViewContainer);
		FacebookAndroid.onCreate(savedInstanceState, this);
		GoogleAndroidDelegate.setActivity(this);
		GoogleSocialService.setActivity(this);
		GooglePlayBillingService.setActivity(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);

		// The launching intent counts as not in the foreground; onNewIntent passes true for
		// intents that arrive while the activity already exists.
		handleIntent(getIntent(), false);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent calls return this intent instead of the one that created the
		// activity.
		setIntent(intent);
		handleIntent(intent, true);
	}

	/**
	 * Handles three independent parts: push extras flagged by the fromNotification key, a data URI
	 * sent to both the engine and the Facebook deep-link handler, and the whole intent, which goes
	 * to the Google deep-link handler every time.
	 */
	private void handleIntent(Intent intent, boolean isForeground)
	{
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("com.taltatia.mortar.fromNotification"))
		{
			NativeGameLib.PushReceived(extras, isForeground);
		}
		if (intent.getData() != null)
		{
			String url = intent.getDataString();
			NativeGameLib.LaunchedFromUrl(url);
			FacebookDeepLinkService.ProcessURLRequest(url);
		}
		GoogleDeepLinkService.handleDeepLink(intent);
	}

	@Override
	protected void onPause()
	{
		// The pause goes to the view first, then to the engine, sound and Facebook; onResume
		// follows the same order.
		super.onPause();
		mView.onPause();
		NativeGameLib.onPause();
		SoundStateManager.onPause();
		FacebookAndroid.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
		NativeGameLib.onResume();
		SoundStateManager.onResume();
		FacebookAndroid.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			NativeGameLib.onFocusRetrieved();
			mView.getTouchInputHandler().onFocusRetrieved();
		}
		else
		{
			NativeGameLib.onFocusLost();
			mView.getTouchInputHandler().onFocusLost();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		mView.RegisterKeyEvent(event);
		// Every key is registered with the view, but only volume keys fall through to default
		// handling so the system still changes volume; all other keys, Back included, are consumed
		// by returning true.
		return isVolumeKey(keyCode) ? super.onKeyDown(keyCode, event) : true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		mView.RegisterKeyEvent(event);
		return isVolumeKey(keyCode) ? super.onKeyUp(keyCode, event) : true;
	}

	private static boolean isVolumeKey(int keyCode)
	{
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all four helpers in turn, whatever its request code.
		GooglePlayBillingService.onActivityResult(requestCode, resultCode, data);
		FacebookAndroid.onActivityResult(requestCode, resultCode, data);
		GoogleAndroidDelegate.onActivityResult(requestCode, resultCode, data);
		GoogleSocialService.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		FacebookAndroid.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		// unregisterReceiver throws if the receiver is not registered, so this depends on onCreate
		// having registered it.
		FacebookAndroid.onDestroy();
		unregisterReceiver(mScreenReceiver);
		if (mLicenseChecker != null)
		{
			mLicenseChecker.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id != QUIT_DIALOG)
		{
			return MortarDialog.sDialogs.get(id);
		}
		// Not cancelable, so the dialog closes only through a button, and each button reports its
		// answer to the engine: true to quit, false to keep playing.
		return new AlertDialog.Builder(this)
			.setTitle(R.string.quit_game_title)
			.setMessage(R.string.quit_game_body)
			.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					NativeGameLib.confirmQuitRequest(true);
				}
			})
			.setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					NativeGameLib.confirmQuitRequest(false);
				}
			})
			.setCancelable(false)
			.create();
	}

	/**
	 * Requires sActivity to have been set by onCreate; the runnable is handed to the view's
	 * queueEvent.
	 */
	public static void QueueEventOnRenderThread(Runnable runnable)
	{
		sActivity.mView.queueEvent(runnable);
	}

	/**
	 * Each call builds a new checker with a StrictPolicy. allow tells the engine the app is
	 * licensed. dontAllow, which applicationError also calls, reports the opposite and posts the
	 * dialog to the UI thread because license callbacks can arrive on another thread.
	 */
	public void doLicenseCheck()
	{
		mLicenseChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
		mLicenseChecker.checkAccess(new LicenseCheckerCallback()
		{
			public void allow(int reason)
			{
				NativeGameLib.SetAppLicensed(true);
			}

			public void dontAllow(int reason)
			{
				NativeGameLib.SetAppLicensed(false);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showUnlicensedDialog();
					}
				});
			}

			public void applicationError(int errorCode)
			{
				dontAllow(errorCode);
			}
		});
	}

	private void showUnlicensedDialog()
	{
		// Not cancelable; the buy button opens this package's store page through a market URI, and
		// both buttons finish the activity.
		new AlertDialog.Builder(this)
			.setTitle(R.string.unlicensed_dialog_title)
			.setMessage(R.string.unlicensed_dialog_body)
			.setCancelable(false)
			.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					finish();
				}
			})
			.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			})
			.show();
	}

	public void shutdownApp()
	{
		NativeGameLib.saveOnExit();
		finish();
	}

	public void restartApp()
	{
		// makeRestartActivityTask builds an intent that clears the task and starts this component
		// as its new root; finish then ends the current instance.
		startActivity(Intent.makeRestartActivityTask(getComponentName()));
		finish();
	}

	/**
	 * Always returns true, because the panel is inflated and added later on the UI thread and the
	 * caller never learns whether loading worked.
	 */
	public boolean showWebHtml(final String html)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Inflated with the container supplying layout params but not attached, so addView
				// below adds it exactly once; the accept button removes that same panel.
				final View panel = getLayoutInflater().inflate(R.layout.fnad, mViewContainer, false);
				((WebView) panel.findViewById(R.id.adWebView)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				panel.findViewById(R.id.acceptAd).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						mViewContainer.removeView(panel);
					}
				});
				mViewContainer.addView(panel);
			}
		});
		return true;
	}

	public void UpdateDialog(final String marketplace)
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.new_version_title)
			.setMessage(R.string.new_version_body)
			.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketplace)));
				}
			})
			.setNegativeButton(R.string.play_button, null)
			.show();
	}

	/**
	 * Each call reapplies immersive sticky mode on the UI thread, hiding the status and navigation
	 * bars while laying out as if they were already hidden, so the game view does not resize when
	 * they reappear.
	 */
	public void updateSystemUIHiding(float fps)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
	}
}

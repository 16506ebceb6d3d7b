/*
 * Robolectric tests for the social helpers: Facebook login, feed posts, friend requests and
 * request deep links, plus Google sign-in, sharing and deep links. Tests call the static helper
 * classes directly, run queued work with GameStart.Idle, and assert on the strings the helpers
 * send to the engine, read from GameStart.EngineLog. Shared helpers add a Google account, install
 * or remove the Play services package in the shadow package manager, and answer confirmation
 * dialogs and the account chooser. tearDown closes and clears the static active Facebook session,
 * empties the allowed deep-link keys and destroys both login helpers, so each test starts with no
 * one signed in.
 */
package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.common.AccountChooserActivity;
import com.taltatia.mortar.GameStart;
import com.taltatia.mortar.MortarGameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	/**
	 * Polls for up to 5000 ms, idling the game between checks and sleeping 10 ms each round, then
	 * asserts once more so that a timeout fails with the condition still false.
	 */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 5000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(10))
			GameStart.Idle();
		assertTrue(condition.call());
	}

	/**
	 * Reads a static field by reflection even if it is private; the name must be declared on c
	 * itself, not inherited.
	 */
	static Object field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void addAccount()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Adds one account of type com.google to the shadow AccountManager; in the tests below,
		// both the Facebook and the Google login gain a token or code only after this account
		// exists.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
	}

	static void installPlayServices()
	{
		// Only the package name is set, and that is enough for the shadow package manager to list
		// Play services as installed.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
	}

	static MortarGameActivity signIn() throws Exception
	{
		// The account is added before Login, so the Facebook login finishes with a token.
		addAccount();
		MortarGameActivity activity = GameStart.Launch(null);
		FacebookAndroid.Initialize("123");
		FacebookAndroid.Login();
		GameStart.Idle();
		return activity;
	}

	static AlertDialog confirm(boolean send)
	{
		// Acts on the most recently shown dialog and requires it to be showing; cancel, not the
		// negative button, stands for the user backing out.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		if (send)
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		else
			dialog.cancel();
		GameStart.Idle();
		return dialog;
	}

	// the account chooser that sign-in starts answers the game
	static void chooseAccount(MortarGameActivity activity)
	{
		// Takes the next started activity, which must be the account chooser, runs it, and feeds
		// its result code back under the request code of the last intent sender request.
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AccountChooserActivity.class.getName(), screen.getComponent().getClassName());
		ShadowActivity chooser = shadowOf(Robolectric.buildActivity(AccountChooserActivity.class, screen).setup().get());
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, chooser.getResultCode(), null);
		GameStart.Idle();
	}

	@After
	public void tearDown() throws Exception
	{
		// The active session is static and outlives a test, so its token is cleared and the field
		// is nulled by reflection.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
		GameStart.Idle();
		Field session = Session.class.getDeclaredField("activeSession");
		session.setAccessible(true);
		session.set(null, null);
		((List<?>) field(FacebookDeepLinkService.class, "s_allowedKeys")).clear();
		FacebookAndroid.Destroy();
		GoogleAndroidDelegate.Destroy();
	}

	@Test
	public void facebookLoginAndUser() throws Exception
	{
		GameStart.Launch(null);
		// Destroy and Initialise again so login starts from a fresh helper rather than from what
		// Launch set up.
		FacebookAndroid.Destroy();
		FacebookAndroid.Initialize("123");
		FacebookAndroid.Login();
		GameStart.Idle();
		// With no account, login still finishes, but without a token, and the user details come
		// back as null null with the caller's id 6.
		assertEquals("[LoginFinishedNative]", GameStart.EngineLog("LoginFinished").toString());
		assertFalse(FacebookAndroid.HasToken());
		FacebookAndroid.GetUserDetails(6);
		GameStart.Idle();
		assertEquals("[GotUserDetailsNative null null 6]", GameStart.EngineLog("GotUser").toString());

		addAccount();
		FacebookAndroid.Login();
		GameStart.Idle();
		assertEquals(2, GameStart.EngineLog("LoginFinished").size());
		assertTrue(FacebookAndroid.HasToken());
		assertEquals(32, FacebookAndroid.GetToken().length());
		// The token has 32 characters and lasts more than 59 days, which is 59 * 24 * 3600 =
		// 5,097,600 seconds.
		assertTrue(FacebookAndroid.GetExpiresIn() > 59 * 24 * 3600);
		FacebookAndroid.GetUserDetails(7);
		GameStart.Idle();
		// The details now carry the account name, a numeric id and the caller's id 7.
		assertTrue(GameStart.EngineLog("GotUser").get(1).matches("GotUserDetailsNative ann@example\\.com \\d+ 7"));
	}

	@Test
	public void facebookFeedPost() throws Exception
	{
		signIn();
		FacebookAndroid.FeedPost("Smashed a city", "http://example.com", "http://example.com/p.png", "Colossatron", "caption", "text");
		// The feed dialog's title is the fourth FeedPost argument.
		assertEquals("Colossatron", shadowOf(confirm(true)).getTitle().toString());
		assertEquals("[FeedPostResultNative]", GameStart.EngineLog("FeedPost").toString());
	}

	@Test
	public void facebookRequests() throws Exception
	{
		signIn();
		// In the final log, a confirmed send gives 2, a cancel gives 1, a send with no activity
		// gives 0 and a send after ClearCache gives 3; the last number of each entry echoes the
		// caller's id.
		FacebookSocialService.SendRequestToFriend("1234", "Help", "Join me", "{}", 5);
		confirm(true);
		FacebookSocialService.SendRequestToFriend("1234", "Help", "Join me", "{}", 6);
		confirm(false);
		Activity activity = FacebookAndroid.GetActivity();
		// With no activity set, request 7 reports without any dialog being answered.
		FacebookAndroid.setActivity(null);
		FacebookSocialService.SendRequestToFriend("1234", "Help", "Join me", "{}", 7);
		FacebookAndroid.setActivity(activity);
		FacebookAndroid.ClearCache();
		GameStart.Idle();
		FacebookSocialService.SendRequestToFriend("1234", "Help", "Join me", "{}", 8);
		assertEquals("[RequestResultCallbackNative 2 5, RequestResultCallbackNative 1 6, RequestResultCallbackNative 0 7, RequestResultCallbackNative 3 8]",
			GameStart.EngineLog("Request").toString());
	}

	@Test
	public void facebookRequestLink() throws Exception
	{
		signIn();
		FacebookSocialService.SendRequestToFriend("1234", "Gift", "A gift", "{\"spam\":\"x\",\"gift\":\"hammer\"}", 5);
		confirm(true);
		// Request.lastId holds the id of the request just sent.
		String id = field(Request.class, "lastId").toString();
		// Only allowed keys reach the processed result: gift is allowed and spam is not, so hammer
		// appears, x does not, and the entry ends with the count 4.
		FacebookDeepLinkService.AddAllowedKey("gift");
		// Launching with a request_ids URL sends the data URI through handleIntent to
		// FacebookDeepLinkService.
		GameStart.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/colossatron/?request_ids=" + id)));
		GameStart.Idle();
		String line = GameStart.EngineLog("Processed").toString();
		assertTrue(line, line.matches("\\[ProcessedRequestNative sentFromFacebookId sentFromFacebookName createdTime gift"
			+ " \\d+ ann@example\\.com \\d{4}-\\d\\d-\\d\\dT\\S+ hammer 4]"));
		final Object[] error = new Object[1];
		// A later fetch of the same id returns an error, so the processed request no longer
		// exists.
		new Request(Session.getActiveSession(), id, null, HttpMethod.GET, response -> error[0] = response.getError()).executeAsync();
		GameStart.Idle();
		assertNotNull(error[0]);

		// a request whose data is unreadable, or whose sender is hidden, stays unprocessed
		FacebookSocialService.SendRequestToFriend("1234", "Gift", "A gift", "{gift", 6);
		confirm(true);
		String unreadable = field(Request.class, "lastId").toString();
		FacebookSocialService.SendRequestToFriend("1234", "Gift", "A gift", "{}", 7);
		confirm(true);
		String hidden = field(Request.class, "lastId").toString();
		((Map<String, JSONObject>) field(Request.class, "graph")).get(hidden + "_1234").remove("from");
		// Neither launch is processed, and the unreadable request can still be fetched without
		// error afterwards, so it was left in place.
		GameStart.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/colossatron/?request_ids=" + unreadable)));
		GameStart.Launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/colossatron/?request_ids=" + hidden)));
		GameStart.Idle();
		assertEquals(1, GameStart.EngineLog("Processed").size());
		new Request(Session.getActiveSession(), unreadable, null, HttpMethod.GET, response -> error[0] = response.getError()).executeAsync();
		GameStart.Idle();
		assertNull(error[0]);
	}

	@Test
	public void googleSignIn() throws Exception
	{
		installPlayServices();
		MortarGameActivity activity = GameStart.Launch(null);
		GoogleAndroidDelegate.Destroy();
		GoogleAndroidDelegate.Initialise("client");
		GoogleAndroidDelegate.Login();
		GameStart.Idle();
		// With no account, the chooser's result still finishes login, but there is no
		// authentication code.
		chooseAccount(activity);
		assertEquals("[LoginFinishedNative]", GameStart.EngineLog("LoginFinished").toString());
		assertNull(GoogleAndroidDelegate.GetAuthenticationCode());

		addAccount();
		GoogleAndroidDelegate.Login();
		GameStart.Idle();
		chooseAccount(activity);
		// With an account, login finishes asynchronously, hence the await, and the code starts
		// with 4/.
		await(() -> GameStart.EngineLog("LoginFinished").size() > 1);
		assertTrue(GoogleAndroidDelegate.GetAuthenticationCode().startsWith("4/"));
		GoogleAndroidDelegate.GetAccountDetails();
		GameStart.Idle();
		// GetAccountDetails adds no login entry, only user details with a name and a numeric id.
		assertEquals(2, GameStart.EngineLog("LoginFinished").size());
		assertTrue(GameStart.EngineLog("GotUser").toString().matches("\\[GotUserDetailsNative ann \\d+\\]"));
	}

	static void removePlayServices()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
	}

	@Test
	public void googleSignInWhilePlayServicesAreMissing() throws Exception
	{
		// An account exists but Play services are not installed, so Login finishes at once and
		// shows a dialog; confirming it starts an activity whose OK result, once the package is
		// installed, lets login produce a code.
		addAccount();
		MortarGameActivity activity = GameStart.Launch(null);
		GoogleAndroidDelegate.Destroy();
		GoogleAndroidDelegate.Initialise("client");
		GoogleAndroidDelegate.Login();
		assertEquals("[LoginFinishedNative]", GameStart.EngineLog("LoginFinished").toString());
		confirm(true);
		installPlayServices();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		await(() -> GoogleAndroidDelegate.GetAuthenticationCode() != null);

		// Play services go missing while connecting: the failure has no resolution
		GoogleAndroidDelegate.Login();
		// Removing the package before idling makes the pending connection fail, and login finishes
		// a second time.
		removePlayServices();
		GameStart.Idle();
		assertEquals(2, GameStart.EngineLog("LoginFinished").size());
		installPlayServices();
		List<Runnable> tokenRequests = new ArrayList<Runnable>();
		// Async tasks are captured instead of run, so the token request can be started by hand
		// after Play services are removed again.
		ShadowPausedAsyncTask.overrideExecutor(tokenRequests::add);
		GoogleAndroidDelegate.Login();
		GameStart.Idle();
		assertEquals(1, tokenRequests.size());
		// and again before the token request
		removePlayServices();
		// Runs the captured task on its own thread and joins it, which gives the third login
		// finish; after idling, three dialogs have been shown in all.
		Thread tokenRequest = new Thread(tokenRequests.get(0));
		tokenRequest.start();
		tokenRequest.join();
		assertEquals(3, GameStart.EngineLog("LoginFinished").size());
		GameStart.Idle();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void googlePlusShare() throws Exception
	{
		installPlayServices();
		MortarGameActivity activity = GameStart.Launch(null);
		// The image URL is null; the share goes out as an ACTION_SEND intent started for result,
		// with the message in EXTRA_TEXT.
		GoogleSocialService.FeedPost("Smashed a city", "http://example.com", null, "Colossatron", "caption", "client");
		Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Smashed a city", share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
		// The OK share result and a cancelled result with request code 6001 produce the first two
		// FeedPost entries, true then false.
		shadowOf(activity).callOnActivityResult(6001, Activity.RESULT_CANCELED, null);

		// The interactive post opens a web dialog whose URL carries the client id, title and text
		// percent-encoded, with & as %26 and a space as %20.
		GoogleSocialService.FeedPostInteractive("Join & win", "Help", "dl", "client");
		GoogleWebDialog dialog = (GoogleWebDialog) ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://plus.google.com/share?client_id=client&title=Join%20%26%20win&text=Help&"));
		// A plus.google.com URL stays in the web view (false), while any other URL is taken over
		// by the client (true).
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://plus.google.com/next"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://login.example/share?id=1"));
		GoogleSocialService.FeedPostInteractive("Join", "Help", "dl", "client");
		// Cancelling the second dialog before idling gives the final false in the log.
		ShadowDialog.getLatestDialog().cancel();
		GameStart.Idle();
		assertEquals("[FeedPostResultNative true, FeedPostResultNative false, FeedPostResultNative true, FeedPostResultNative false]",
			GameStart.EngineLog("FeedPost").toString());
	}

	@Test
	public void googleDeepLink() throws Exception
	{
		// The intent is first resolved against the manifest, so the test checks that the game
		// activity declares this action and scheme; the deep_link_id value, abc, is then returned
		// by GetDeepLinkData.
		Intent link = new Intent("com.google.android.apps.plus.VIEW_DEEP_LINK", Uri.parse("vnd.google.deeplink://link/?deep_link_id=abc"))
			.addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		GameStart.Launch(link.setClassName(found.packageName, found.name));
		assertEquals(MortarGameActivity.class.getName(), found.name);
		assertEquals("abc", GoogleDeepLinkService.GetDeepLinkData());
	}
}

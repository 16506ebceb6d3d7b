package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.taltatia.bricknet.BricknetWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest
{
	@Test
	public void youtubeEmbedded() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		YoutubeEmbedded movie = new YoutubeEmbedded();
		movie.SetRenderPos(40, 30, 640, 360);
		movie.LoadMovie("k7Xq2", "http://img.youtube.com/vi/k7Xq2/0.jpg");
		ShadowLooper.idleMainLooper();
		WebView web = (WebView) activity.mViewContainer.getChildAt(1);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
		assertEquals("40 30 640 360", p.leftMargin + " " + p.topMargin + " " + p.width + " " + p.height);
		ShadowWebView shadow = shadowOf(web);
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("href=\"vnd.youtube:k7Xq2\"") && page.contains("file:///android_asset/mortar/youtube/playbutton.png"));
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:k7Xq2"));
		assertEquals("http://www.youtube.com/watch?v=k7Xq2&autoplay=1&showinfo=0", shadowOf(activity).getNextStartedActivity().getDataString());
		ResolveInfo youtubeApp = new ResolveInfo();
		youtubeApp.activityInfo = new ActivityInfo();
		youtubeApp.activityInfo.packageName = "com.google.android.youtube";
		youtubeApp.activityInfo.name = "WatchActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:k7Xq2")), youtubeApp);
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "vnd.youtube:k7Xq2");
		assertEquals("vnd.youtube:k7Xq2", shadowOf(activity).getNextStartedActivity().getDataString());
		shadow.pushEntryToHistory("EmbeddedYoutubeVideo");
		shadow.getWebViewClient().onPageFinished(web, "http://www.youtube.com/");
		assertTrue(GameStart.EngineLog("").contains("FinishedLoading"));
		movie.RemoveFromView();
		ShadowLooper.idleMainLooper();
		assertEquals(-1, activity.mViewContainer.indexOfChild(web));
	}

	@Test
	public void webHtmlPanel() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		assertTrue(Advertising.showWebHtml("<p>Gems sale</p>"));
		ShadowLooper.idleMainLooper();
		View panel = activity.mViewContainer.getChildAt(1);
		assertEquals("<p>Gems sale</p>", shadowOf((WebView) panel.findViewById(R.id.adWebView)).getLastLoadDataWithBaseURL().data);
		Button accept = (Button) panel.findViewById(R.id.acceptAd);
		assertEquals("Skip", accept.getText().toString());
		accept.performClick();
		assertEquals(1, activity.mViewContainer.getChildCount());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Advertising.showWebHtml("<p>Gems sale</p>"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, activity.mViewContainer.getChildCount());
	}

	private static void resetBnui()
	{
		ReflectionHelpers.setStaticField(BricknetWebView.class, "s_instance", null);
		ReflectionHelpers.setStaticField(BricknetWebView.class, "s_webView", null);
		ReflectionHelpers.setStaticField(BricknetWebView.class, "s_added", false);
		ReflectionHelpers.setStaticField(BricknetWebView.class, "s_url", "");
	}

	@Test
	public void bnuiWebView() throws Exception
	{
		MortarGameActivity activity = GameStart.Launch(null);
		resetBnui();
		try
		{
			BricknetWebView.Initialise();
			BricknetWebView.LoadHTML("file:///android_asset/bnui/index.html");
			BricknetWebView.SetEnabled(true);
			BricknetWebView.SetScreenPosition(0.5f, 0.5f);
			ShadowLooper.idleMainLooper();
			BricknetWebView frame = (BricknetWebView) activity.mViewContainer.getChildAt(1);
			WebView web = (WebView) frame.getChildAt(0);
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) web.getLayoutParams();
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
			assertEquals(screenWidth / 2 - p.width / 2, p.leftMargin);
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
			ShadowWebView shadow = shadowOf(web);
			assertEquals("file:///android_asset/bnui/index.html", shadow.getLastLoadedUrl());
			BricknetWebView.JavaScriptInterface page = (BricknetWebView.JavaScriptInterface) shadow.getJavascriptInterface("JSInterface");
			Thread pageThread = new Thread(() -> page.appcall("%7B%22name%22%3A%22ready%22%7D"));
			synchronized (NativeGameLib.GetSyncObj())
			{
				pageThread.start();
				pageThread.join(200);
				assertTrue("the page's call waits for the game's lock", pageThread.isAlive());
			}
			pageThread.join();
			assertTrue(GameStart.EngineLog("").contains("MessageReceivedNative {\"name\":\"ready\"}"));
			BricknetWebView.SendMessage("{\"name\":\"gems\"}");
			ShadowLooper.idleMainLooper();
			assertEquals("javascript:message.consume('{\\u0022name\\u0022:\\u0022gems\\u0022}');", shadow.getLastLoadedUrl());
			View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
			assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(GameStart.EngineLog("").contains("MessageReceivedNative {\"id\":\"hackmsg\", \"name\":\"bnuiCloseWindow\", \"type\":\"request\"}"));
			BricknetWebView.SetEnabled(false);
			ShadowLooper.idleMainLooper();
			assertEquals(0, frame.getChildCount());

			MortarGameActivity again = GameStart.Launch(null);
			BricknetWebView.Initialise();
			BricknetWebView.SetEnabled(true);
			ShadowLooper.idleMainLooper();
			assertTrue(((BricknetWebView) again.mViewContainer.getChildAt(1)).getChildAt(0) instanceof WebView);
		}
		finally
		{
			resetBnui();
		}
	}
}

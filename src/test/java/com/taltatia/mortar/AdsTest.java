/*
 * Robolectric tests of the ad layer: Provider_MoPubBackend's fullscreen and banner calls, and the
 * custom banner, medium rectangle and fullscreen events of two ad networks. Backend results are
 * read from GameStart.EngineLog, while custom events report through Recorder, which adds each
 * callback to m_events with a name prefix. Banner state is checked by finding the CustomAdUnit
 * view in the activity's container, and work posted to the main looper is run with
 * ShadowLooper.idleMainLooper. tearDown destroys the backend so that the next test's Initialise
 * starts clean.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Starts empty for each test, because JUnit builds a new test instance for every test method.
	 */
	private final List<String> m_events = new ArrayList<String>();

	/**
	 * One class serves both listener types; banner and interstitial callbacks share words such as
	 * loaded, so the name given at construction tells the sources apart.
	 */
	private class Recorder implements CustomEventBanner.CustomEventBannerListener, CustomEventInterstitial.CustomEventInterstitialListener
	{
		private final String m_name;

		Recorder(String name)
		{
			m_name = name;
		}

		private void add(String event)
		{
			m_events.add(m_name + " " + event);
		}

		public void onBannerLoaded(View bannerView)
		{
			add("loaded");
		}

		public void onBannerFailed(MoPubErrorCode errorCode)
		{
			add("failed");
		}

		public void onBannerClicked()
		{
			add("clicked");
		}

		public void onLeaveApplication()
		{
			add("left");
		}

		public void onInterstitialLoaded()
		{
			add("loaded");
		}

		public void onInterstitialFailed(MoPubErrorCode errorCode)
		{
			add("failed");
		}

		public void onInterstitialShown()
		{
			add("shown");
		}

		public void onInterstitialClicked()
		{
			add("clicked");
		}

		public void onInterstitialDismissed()
		{
			add("dismissed");
		}
	}

	@After
	public void tearDown()
	{
		Provider_MoPubBackend.Destroy();
	}

	/**
	 * Returns the first CustomAdUnit child of the game container, or null when no banner is shown.
	 */
	private static CustomAdUnit banner()
	{
		FrameLayout container = MortarGameActivity.sActivity.mViewContainer;
		for (int i = 0; i < container.getChildCount(); i++)
		{
			if (container.getChildAt(i) instanceof CustomAdUnit)
			{
				return (CustomAdUnit) container.getChildAt(i);
			}
		}
		return null;
	}

	// the engine calls from its own thread, so UI work waits for the main looper
	private static void onGameThread(Runnable calls) throws InterruptedException
	{
		// Joining the thread means the calls have returned before any UI work they posted has run;
		// the test then idles the main looper itself.
		Thread game = new Thread(calls);
		game.start();
		game.join();
	}

	@Test
	public void fullscreenAdLoadsShowsAndDismisses() throws Exception
	{
		GameStart.Launch(null);
		Provider_MoPubBackend.Destroy();
		Provider_MoPubBackend.Initialise();
		// Showing before any load reports a dismissal straight away.
		Provider_MoPubBackend.ShowFullscreenAd();
		assertEquals(Arrays.asList("FullscreenAdDismissed"), GameStart.EngineLog("Fullscreen"));
		onGameThread(() ->
		{
			Provider_MoPubBackend.LoadFullscreenAd("fullscreen-unit");
			// Two loads of the same unit produce only one load result in the log.
			Provider_MoPubBackend.LoadFullscreenAd("fullscreen-unit");
		});
		ShadowLooper.idleMainLooper();
		Provider_MoPubBackend.ShowFullscreenAd();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("FullscreenAdDismissed", "FullscreenAdLoadResult true", "FullscreenAdDismissed"), GameStart.EngineLog("Fullscreen"));
		Provider_MoPubBackend.LoadFullscreenAd("fullscreen-unit");
		ShadowLooper.idleMainLooper();
		// Showing and then hiding from the game thread leaves no interstitial loaded, so
		// IsInterstitialLoaded returns 0.
		onGameThread(() ->
		{
			Provider_MoPubBackend.ShowFullscreenAd();
			Provider_MoPubBackend.HideFullscreenAd();
		});
		ShadowLooper.idleMainLooper();
		assertEquals(0, Provider_MoPubBackend.IsInterstitialLoaded());
	}

	@Test
	public void bannerAdLoadsShowsMovesFadesGivesPixelsAndHides() throws Exception
	{
		GameStart.Launch(null);
		Provider_MoPubBackend.Destroy();
		Provider_MoPubBackend.Initialise();
		// Loading reports success but adds no view; the banner appears only on ShowBannerAd, at
		// margins 10 and 20, and the 4 and 2 come back as width and height in the pixel data.
		Provider_MoPubBackend.LoadBannerAd("banner-unit", 4, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("BannerAdLoadResult true"), GameStart.EngineLog("BannerAd"));
		assertNull(banner());

		Provider_MoPubBackend.ShowBannerAd("banner-unit", 10, 20, false, 1.0f);
		ShadowLooper.idleMainLooper();
		CustomAdUnit ad = banner();
		assertEquals(View.VISIBLE, ad.getVisibility());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);

		Provider_MoPubBackend.MoveBannerAd("banner-unit", 30, 40, false);
		Provider_MoPubBackend.SetBannerAdOpacity("banner-unit", 0.5f);
		ShadowLooper.idleMainLooper();
		params = (FrameLayout.LayoutParams) banner().getLayoutParams();
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);
		assertEquals(0.5f, banner().getAlpha(), 0.001f);

		// Paints the banner's first child one solid colour, so every pixel read back is known.
		banner().getChildAt(0).setBackgroundColor(0xff336699);
		Provider_MoPubBackend.GetBannerAdPixelData("banner-unit");
		ShadowLooper.idleMainLooper();
		// Pixel data arrives later, so the log is polled for up to 5 seconds in 20 ms steps.
		long end = System.currentTimeMillis() + 5000;
		while (GameStart.EngineLog("SetPixelData").isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		// A 4 by 2 banner has 8 pixels, so the colour appears 8 times, each printed as the decimal
		// of the signed int.
		String colour = " " + 0xff336699;
		assertEquals(Arrays.asList("SetPixelData banner-unit" + colour.repeat(8) + " 4 2"), GameStart.EngineLog("SetPixelData"));

		Provider_MoPubBackend.HideBannerAd("banner-unit");
		ShadowLooper.idleMainLooper();
		assertNull(banner());
	}

	@Test
	public void bannerWithoutAdUnitFails() throws Exception
	{
		GameStart.Launch(null);
		Provider_MoPubBackend.Destroy();
		Provider_MoPubBackend.Initialise();
		// An empty ad unit id makes the load report false.
		Provider_MoPubBackend.LoadBannerAd("", 4, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("BannerAdLoadResult false"), GameStart.EngineLog("BannerAd"));
	}

	@Test
	public void customEventsLoadAndShow() throws Exception
	{
		Activity a = GameStart.Launch(null);
		// Both extras maps are null; each network's banner, medium rectangle and fullscreen event
		// reports loaded, in call order, once the looper runs.
		new Provider_MoPubBackend_Greystripe_Banner().loadBanner(a, new Recorder("gs banner"), null, null);
		new Provider_MoPubBackend_Greystripe_MedRect().loadBanner(a, new Recorder("gs medrect"), null, null);
		Provider_MoPubBackend_Greystripe_Fullscreen gsFull = new Provider_MoPubBackend_Greystripe_Fullscreen();
		gsFull.loadInterstitial(a, new Recorder("gs full"), null, null);
		new Provider_MoPubBackend_InMobi_Banner().loadBanner(a, new Recorder("im banner"), null, null);
		new Provider_MoPubBackend_InMobi_MedRect().loadBanner(a, new Recorder("im medrect"), null, null);
		Provider_MoPubBackend_InMobi_Fullscreen imFull = new Provider_MoPubBackend_InMobi_Fullscreen();
		imFull.loadInterstitial(a, new Recorder("im full"), null, null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("gs banner loaded", "gs medrect loaded", "gs full loaded", "im banner loaded", "im medrect loaded", "im full loaded"), m_events);

		m_events.clear();
		// The two networks report differently: the first gives only dismissed, the second gives
		// shown and then dismissed.
		gsFull.showInterstitial();
		imFull.showInterstitial();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("gs full dismissed", "im full shown", "im full dismissed"), m_events);
	}

	@Test
	public void greystripeWithoutNetworkFails() throws Exception
	{
		Context a = GameStart.Launch(null);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, every load from the first network fails; the original network is
		// restored in finally whatever the outcome.
		shadowOf(cm).setActiveNetworkInfo(null);
		try
		{
			new Provider_MoPubBackend_Greystripe_Banner().loadBanner(a, new Recorder("banner"), null, null);
			new Provider_MoPubBackend_Greystripe_MedRect().loadBanner(a, new Recorder("medrect"), null, null);
			new Provider_MoPubBackend_Greystripe_Fullscreen().loadInterstitial(a, new Recorder("full"), null, null);
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("banner failed", "medrect failed", "full failed"), m_events);
		}
		finally
		{
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void inMobiWithoutAppIdFails() throws Exception
	{
		Context a = GameStart.Launch(null);
		// The app id is removed from both the manifest meta-data and the cached static
		// s_inMobiAppId, so neither can supply it; both are restored in finally.
		Bundle metaData = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
		String key = "com.taltatia.mortar.inmobi_app_id";
		String appId = metaData.getString(key);
		String cached = Provider_MoPubBackend_InMobi.s_inMobiAppId;
		metaData.remove(key);
		Provider_MoPubBackend_InMobi.s_inMobiAppId = "";
		try
		{
			new Provider_MoPubBackend_InMobi_Banner().loadBanner(a, new Recorder("banner"), null, null);
			new Provider_MoPubBackend_InMobi_MedRect().loadBanner(a, new Recorder("medrect"), null, null);
			new Provider_MoPubBackend_InMobi_Fullscreen().loadInterstitial(a, new Recorder("full"), null, null);
			ShadowLooper.idleMainLooper();
			assertEquals(Arrays.asList("banner failed", "medrect failed", "full failed"), m_events);
		}
		finally
		{
			metaData.putString(key, appId);
			Provider_MoPubBackend_InMobi.s_inMobiAppId = cached;
		}
	}
}

/*
 * Adapts an InMobi 320x50 ad view to MoPub's custom banner interface. Init, called from the
 * constructor, reads the InMobi app ID and, on the UI thread, builds the view only when that ID is
 * non-empty, registering this object for its callbacks. loadBanner stores MoPub's listener and
 * requests a new ad. Completion, failure and leaving the app are passed on to that listener.
 * Subclasses override Init to build a different view while reusing the load and callback handling.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_InMobi_Banner  extends CustomEventBanner implements IMAdListener {

	protected static final String TAG = "Provider_MoPubBackend_InMobi_Banner";
	/**
	 * Protected so a subclass's Init can assign its own view; stays null when the app ID is empty
	 * or creation throws.
	 */
	protected IMAdView m_banner = null;
	protected CustomEventBannerListener m_listener;

	public Provider_MoPubBackend_InMobi_Banner() {
		Init();
	}
	
	public void Init()
	{
		final Provider_MoPubBackend_InMobi_Banner ptrThis = this;
		MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String inMobiAppId = Provider_MoPubBackend_InMobi.GetAppId();
					if (inMobiAppId.length() > 0) {
					  m_banner = new IMAdView(MortarGameActivity.sActivity,
					      IMAdView.INMOBI_AD_UNIT_320X50, inMobiAppId);
					  m_banner.setIMAdListener(ptrThis);
					}
				}
				catch (final Throwable e) {
					m_banner = null;
				}
			}
		});
	}


	  @Override
	  public void loadBanner(Context context, CustomEventBannerListener listener,
	      Map<String, Object> localExtras, Map<String, String> serverExtras) {
	    m_listener = listener;
	    if (m_banner == null) {
	      if (m_listener != null) {
	    	  m_listener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
	      }
	    }
	    else {
	      m_banner.loadNewAd();
	    }
	  }



	@Override
	public void onInvalidate() {
	}
	  
	@Override
	public void onAdRequestCompleted(IMAdView adView) {
		Log.d(TAG, "Banner ad loaded!");
	    if (m_listener != null) {
	    	m_listener.onBannerLoaded(adView);
	    }
	}

	@Override
	public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
	    Log.d(TAG, "Banner ad failed to load!");
	    if (m_listener != null) {
	    	m_listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
	    }
	}

	@Override
	public void onLeaveApplication(IMAdView adView) {
	    if (m_listener != null) {
	    	// Leaving the app is forwarded as MoPub's leave-application event, not as a click.
	    	m_listener.onLeaveApplication();
	    }
	}

	@Override
	public void onShowAdScreen(IMAdView adView) {
	}

	@Override
	public void onDismissAdScreen(IMAdView adView) {

	}

}

/*
 * Adapts a Greystripe mobile banner view to MoPub's custom banner interface so MoPub mediation can
 * load it and receive its results. The constructor builds the view on the activity's UI thread and
 * registers this object as its listener. loadBanner stores MoPub's listener and asks the view to
 * refresh. Greystripe callbacks then pass load, failure and click events to that stored listener,
 * while collapse, dismissal and expansion are ignored.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMobileBannerAdView;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_Greystripe_Banner extends CustomEventBanner implements GSAdListener {
	private static final String TAG = "Provider_MoPubBackend_Greystripe_Banner";
	
	/**
	 * Null until the UI-thread block runs, and left null if building the view throws; loadBanner
	 * treats null as an unusable adapter.
	 */
	private GSMobileBannerAdView m_banner;
	protected CustomEventBannerListener m_listener;
	
	public Provider_MoPubBackend_Greystripe_Banner() {
		final Provider_MoPubBackend_Greystripe_Banner ptrThis = this;
		
	    // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
	    // it, so the view may be created after the constructor returns.
	    MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    	      try {
	    	    	  m_banner = new GSMobileBannerAdView(MortarGameActivity.sActivity);
	    	    	  m_banner.addListener(ptrThis);
            }
            catch (final Throwable e) {
          	  m_banner = null;
            }
          }
      });
	  }

	@Override
	public void loadBanner(Context context, CustomEventBannerListener listener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) 
	{
		m_listener = listener;
	    if (m_banner == null) {
	        if (m_listener != null) {
	        	m_listener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
	        }
	    }
	    else {
	      m_banner.refresh();
	    }
	}

	@Override
	public void onInvalidate() {
	}

	@Override
	public void onFetchedAd(GSAd ad) {
		Log.d(TAG, "Banner ad loaded!");
	    if (m_listener != null) {
	    	// The view itself is what MoPub receives as the loaded banner.
	    	m_listener.onBannerLoaded(m_banner);
	    }
	}

	@Override
	public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
	    Log.d(TAG, "Banner ad failed to load! " + errorCode);
	    if (m_listener != null) {
	    	m_listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
	    }
	}

	@Override
	public void onAdClickthrough(GSAd ad) {
	    if (m_listener != null) {
	    	m_listener.onBannerClicked();
	    }
	}
	
	  @Override
	  public void onAdCollapse(GSAd ad) {
	  }

	  @Override
	  public void onAdDismissal(GSAd ad) {
	  }

	  @Override
	  public void onAdExpansion(GSAd ad) {
	  }
}

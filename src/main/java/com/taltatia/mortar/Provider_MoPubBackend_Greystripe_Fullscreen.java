/*
 * Adapts a Greystripe fullscreen ad to MoPub's custom interstitial interface. The ad object is
 * built on the activity's UI thread with this adapter as its listener. loadInterstitial records
 * MoPub's listener and starts a fetch, and showInterstitial displays the ad only once it reports
 * ready. Greystripe callbacks pass load, failure, click and dismissal on to the recorded listener,
 * so they reach MoPub only after loadInterstitial has stored it.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_Greystripe_Fullscreen extends CustomEventInterstitial implements GSAdListener {
  private static final String TAG = "Provider_MoPubBackend_Greystripe";
  /**
   * Stays null if the UI-thread construction has not run yet or threw; loads then fail at once
   * with NETWORK_INVALID_STATE.
   */
  private GSFullscreenAd m_interstitial;
  private CustomEventInterstitialListener m_listener;
  
  public Provider_MoPubBackend_Greystripe_Fullscreen() {
	  final Provider_MoPubBackend_Greystripe_Fullscreen ptrThis = this;
	  
	    MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    	      try {
	    	        m_interstitial = new GSFullscreenAd(MortarGameActivity.sActivity);
	    	        m_interstitial.addListener(ptrThis);
              }
              catch (final Throwable e) {
              	m_interstitial = null;
              }
            }
        });
	  }

  @Override
  public void loadInterstitial(Context context,
      CustomEventInterstitialListener listener, Map<String, Object> localExtras,
      Map<String, String> serverExtras) {
	    m_listener = listener;
	    if (m_interstitial == null) {
	      if (m_listener != null) {
	    	  m_listener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
	      }
	    }
	    else {
	      m_interstitial.fetch();
	    }
	}

  @Override
  public void showInterstitial() {
    // Does nothing when the ad is missing or not yet fetched, and reports no failure to MoPub in
    // that case.
    if (m_interstitial != null && m_interstitial.isAdReady()) {
    	m_interstitial.display();
    }
  }

  @Override
  public void onInvalidate() {
  }
  
  @Override
  public void onFetchedAd(GSAd ad) {
    Log.d(TAG, "Interstitial loaded!");
    if (m_listener != null) {
    	m_listener.onInterstitialLoaded();
    }
  }

  @Override
  public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
    Log.d(TAG, "Interstitial failed to load! " + errorCode);
    if (m_listener != null) {
    	// Every Greystripe error code maps to NETWORK_NO_FILL; the Greystripe code itself only
    	// reaches the log.
    	m_listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }
  }

  @Override
  public void onAdClickthrough(GSAd ad) {
    if (m_listener != null) {
    	m_listener.onInterstitialClicked();
    }
  }

  @Override
  public void onAdCollapse(GSAd ad) {
  }

  @Override
  public void onAdDismissal(GSAd ad) {
    if (m_listener != null) {
    	m_listener.onInterstitialDismissed();
    }
  }

  @Override
  public void onAdExpansion(GSAd ad) {
  }
}

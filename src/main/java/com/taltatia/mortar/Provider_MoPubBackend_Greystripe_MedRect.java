/*
 * Adapts a Greystripe medium-rectangle view to MoPub's custom banner interface, following the same
 * steps as the Greystripe banner adapter with a different view type. The view is made on the UI
 * thread and reports back to this object. loadBanner keeps MoPub's listener and refreshes the
 * view, and the fetch callbacks report the view as loaded or report no fill. The class is
 * package-private, so only code in this package can name it directly.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSMediumRectangleAdView;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

class Provider_MoPubBackend_Greystripe_MedRect extends CustomEventBanner implements GSAdListener {
	  private static final String TAG = "Provider_MoPubBackend_Greystripe_MedRect";
	  /**
	   * Created asynchronously on the UI thread; null means it is not yet created or creation
	   * threw.
	   */
	  private GSMediumRectangleAdView m_rectAd;
	  private CustomEventBannerListener m_listener;

	public Provider_MoPubBackend_Greystripe_MedRect() {
		final Provider_MoPubBackend_Greystripe_MedRect ptrThis = this;
		
	    MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    	      try {
	    	          m_rectAd = new GSMediumRectangleAdView(MortarGameActivity.sActivity);
	    	          m_rectAd.addListener(ptrThis);
                }
                catch (final Throwable e) {
                	m_rectAd = null;
                }
            }
        });
	  }

	  @Override
	  public void loadBanner(Context context, CustomEventBannerListener listener,
	      Map<String, Object> localExtras, Map<String, String> serverExtras) {
	    m_listener = listener;
	    // Reports NETWORK_INVALID_STATE instead of waiting, so a load that arrives before the view
	    // exists fails at once.
	    if (m_rectAd == null) {
	      if (m_listener != null) {
	    	  m_listener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
	      }
	    }
	    else {
	      m_rectAd.refresh();
	    }
	  }

	  @Override
	  public void onInvalidate() {
	  }
	  
	  @Override
	  public void onFetchedAd(GSAd ad) {
	    Log.d(TAG, "Banner ad loaded!");
	    if (m_listener != null) {
	    	m_listener.onBannerLoaded(m_rectAd);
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

/*
 * Adapts an InMobi interstitial to MoPub's custom interstitial interface. The constructor builds
 * the interstitial on the UI thread only when the manifest yields a non-empty InMobi app ID, and
 * registers this object for its callbacks. loadInterstitial records MoPub's listener and requests
 * an ad; showInterstitial shows it once InMobi reports the READY state. The callbacks map to MoPub
 * events: request failure to no fill, load to loaded, showing to shown, dismissal to dismissed,
 * and leaving the application to a click.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_InMobi_Fullscreen extends CustomEventInterstitial implements IMAdInterstitialListener {

	  private static final String TAG = "Provider_MoPubBackend_InMobi";
	  /**
	   * Null until the UI-thread block runs, and stays null when no app ID is configured or
	   * construction throws.
	   */
	  private IMAdInterstitial m_interstitial = null;
	  private CustomEventInterstitialListener m_listener;
	  
	  public Provider_MoPubBackend_InMobi_Fullscreen() {
		  final Provider_MoPubBackend_InMobi_Fullscreen ptrThis = this;
		  
		  MortarGameActivity.sActivity.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		      	  try {
		      		  String inMobiAppId = Provider_MoPubBackend_InMobi.GetAppId();
					if (inMobiAppId.length() > 0) {
			          m_interstitial = new IMAdInterstitial(MortarGameActivity.sActivity, inMobiAppId);
			          m_interstitial.setIMAdInterstitialListener(ptrThis);
					}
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
	      m_interstitial.loadNewAd();
	    }
	  }

	  @Override
	  public void showInterstitial() {
	    // Only the READY state leads to show(); any other state returns without telling MoPub.
	    if (IMAdInterstitial.State.READY.equals(m_interstitial.getState())) {
	      m_interstitial.show();
	    }
	  }

	  @Override
	  public void onInvalidate() {
	  }

	@Override
	public void onAdRequestFailed(IMAdInterstitial interstitial, IMAdRequest.ErrorCode errorCode) {
	    Log.d(TAG, "Interstitial failed to load!");
	    if (m_listener != null) {
	    	m_listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
	    }
	}

	@Override
	public void onAdRequestLoaded(IMAdInterstitial interstitial) {
		Log.d(TAG, "Interstitial loaded!");
	    if (m_listener != null) {
	    	m_listener.onInterstitialLoaded();
	    }
	}

	@Override
	public void onDismissAdScreen(IMAdInterstitial interstitial) {
		if (m_listener != null) {
	    	m_listener.onInterstitialDismissed();
	    }
	}

	/**
	 * Leaving the application is the only event here that produces MoPub's click notification.
	 */
	@Override
	public void onLeaveApplication(IMAdInterstitial interstitial) {
	    if (m_listener != null) {
	    	m_listener.onInterstitialClicked();
	    }
	}

	@Override
	public void onShowAdScreen(IMAdInterstitial interstitial) {
		if (m_listener != null) {
	    	m_listener.onInterstitialShown();
	    }
	}
}

// Stand-in for the MoPub ads SDK (no ad server): a fullscreen ad whose creative is blank.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loading succeeds for any non-empty ad unit id on the next main-loop turn with no network
 * request, unlike MoPub, which fetches the ad from its ad server and can fail with no fill.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private boolean mReady;
    private boolean mDestroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        mReady = false;
        mHandler.post(new Runnable() {
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (mAdUnitId != null && mAdUnitId.length() > 0) {
                    mReady = true;
                    if (mListener != null) {
                        mListener.onInterstitialLoaded(MoPubInterstitial.this);
                    }
                } else if (mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    // The blank creative is shown and closed at once: shown, then dismissed.
    public void show() {
        if (!mReady) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialShown(MoPubInterstitial.this);
                }
            }
        });
        mHandler.post(new Runnable() {
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
        mListener = null;
    }
}

// Stand-in for the InMobi ads SDK (no ad server): a fullscreen ad whose creative is blank.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMAdInterstitial {

    public enum State {
        INIT,
        LOADING,
        READY,
        ACTIVE
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private IMAdInterstitialListener mListener;
    private State mState = State.INIT;

    public IMAdInterstitial(Activity activity, String appId) {
        mAppId = appId;
    }

    public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    // Requests an ad for the app id: a blank creative, or INVALID_APP_ID without an id.
    public void loadNewAd() {
        mState = State.LOADING;
        final boolean hasAppId = mAppId != null && mAppId.length() > 0;
        mHandler.post(new Runnable() {
            public void run() {
                mState = hasAppId ? State.READY : State.INIT;
                if (mListener == null) {
                    return;
                }
                if (hasAppId) {
                    mListener.onAdRequestLoaded(IMAdInterstitial.this);
                } else {
                    mListener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.INVALID_APP_ID);
                }
            }
        });
    }

    // The blank creative is shown and closed at once: shown, then dismissed.
    public void show() {
        if (mState != State.READY) {
            return;
        }
        mState = State.ACTIVE;
        mHandler.post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onShowAdScreen(IMAdInterstitial.this);
                }
            }
        });
        mHandler.post(new Runnable() {
            public void run() {
                mState = State.INIT;
                if (mListener != null) {
                    mListener.onDismissAdScreen(IMAdInterstitial.this);
                }
            }
        });
    }
}

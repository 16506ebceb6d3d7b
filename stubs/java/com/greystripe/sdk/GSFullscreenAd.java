// Stand-in for the Greystripe ads SDK (no ad server): a fullscreen ad whose creative is blank.
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();
    private final Context mContext;
    private boolean mReady;

    public GSFullscreenAd(Context context) {
        mContext = context;
    }

    public void addListener(GSAdListener listener) {
        mListeners.add(listener);
    }

    // Fetches an ad: a blank creative, or a network error when the device is offline.
    public void fetch() {
        mReady = false;
        final boolean online = GSAdView.isOnline(mContext);
        mHandler.post(new Runnable() {
            public void run() {
                mReady = online;
                for (GSAdListener listener : new ArrayList<GSAdListener>(mListeners)) {
                    if (online) {
                        listener.onFetchedAd(GSFullscreenAd.this);
                    } else {
                        listener.onFailedToFetchAd(GSFullscreenAd.this, GSAdErrorCode.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    public boolean isAdReady() {
        return mReady;
    }

    // The blank creative is shown and closed at once: the ad is used up and dismissed.
    public void display() {
        if (!mReady) {
            return;
        }
        mReady = false;
        mHandler.post(new Runnable() {
            public void run() {
                for (GSAdListener listener : new ArrayList<GSAdListener>(mListeners)) {
                    listener.onAdDismissal(GSFullscreenAd.this);
                }
            }
        });
    }
}

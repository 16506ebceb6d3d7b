// Stand-in for the Greystripe ads SDK (no ad server): a banner view whose ads are blank creatives.
package com.greystripe.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class GSAdView extends FrameLayout implements GSAd {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<GSAdListener> mListeners = new ArrayList<GSAdListener>();

    protected GSAdView(Context context) {
        super(context);
    }

    public void addListener(GSAdListener listener) {
        mListeners.add(listener);
    }

    // Fetches a new ad: a blank creative, or a network error when the device is offline.
    public void refresh() {
        final boolean online = isOnline(getContext());
        mHandler.post(new Runnable() {
            public void run() {
                for (GSAdListener listener : new ArrayList<GSAdListener>(mListeners)) {
                    if (online) {
                        listener.onFetchedAd(GSAdView.this);
                    } else {
                        listener.onFailedToFetchAd(GSAdView.this, GSAdErrorCode.NETWORK_ERROR);
                    }
                }
            }
        });
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

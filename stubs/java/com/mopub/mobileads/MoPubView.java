// Stand-in for the MoPub ads SDK (no ad server): a banner view whose ads are blank creatives.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView view);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView view);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private boolean mAutorefreshEnabled = true;
    private boolean mDestroyed;
    private OnAdLoadedListener mOnAdLoadedListener;
    private OnAdFailedListener mOnAdFailedListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    // Ads are loaded only when asked: there is no refresh timer to switch.
    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        mOnAdLoadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        mOnAdFailedListener = listener;
    }

    /**
     * Any non-empty ad unit id puts a blank view in the banner on the next main-loop turn with no
     * network request, unlike MoPub, which fetches the ad from its ad server.
     */
    public void loadAd() {
        final boolean hasAdUnit = mAdUnitId != null && mAdUnitId.length() > 0;
        mHandler.post(new Runnable() {
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (hasAdUnit) {
                    // The served creative is blank: an empty view filling the banner.
                    removeAllViews();
                    addView(new View(getContext()), new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    if (mOnAdLoadedListener != null) {
                        mOnAdLoadedListener.OnAdLoaded(MoPubView.this);
                    }
                } else {
                    if (mOnAdFailedListener != null) {
                        mOnAdFailedListener.OnAdFailed(MoPubView.this);
                    }
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mOnAdLoadedListener = null;
        mOnAdFailedListener = null;
        removeAllViews();
    }
}

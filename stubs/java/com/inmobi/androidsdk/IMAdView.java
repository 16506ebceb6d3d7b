// Stand-in for the InMobi ads SDK (no ad server): a banner view whose ads are blank creatives.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMAdView extends FrameLayout {

    public static final int INMOBI_AD_UNIT_300X250 = 10;
    public static final int INMOBI_AD_UNIT_320X50 = 15;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAppId;
    private IMAdListener mListener;

    /**
     * The ad unit is ignored here; InMobi sizes the banner by it.
     */
    public IMAdView(Activity activity, int adUnit, String appId) {
        super(activity);
        mAppId = appId;
    }

    public void setIMAdListener(IMAdListener listener) {
        mListener = listener;
    }

    // Requests an ad for the app id: a blank creative, or INVALID_APP_ID without an id.
    public void loadNewAd() {
        final boolean hasAppId = mAppId != null && mAppId.length() > 0;
        mHandler.post(new Runnable() {
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (hasAppId) {
                    mListener.onAdRequestCompleted(IMAdView.this);
                } else {
                    mListener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.INVALID_APP_ID);
                }
            }
        });
    }
}

// Stand-in for the InMobi ads SDK (no ad server): what a fullscreen ad tells its listener.
package com.inmobi.androidsdk;

public interface IMAdInterstitialListener {
    void onAdRequestLoaded(IMAdInterstitial interstitial);
    void onAdRequestFailed(IMAdInterstitial interstitial, IMAdRequest.ErrorCode errorCode);
    void onShowAdScreen(IMAdInterstitial interstitial);
    void onDismissAdScreen(IMAdInterstitial interstitial);
    void onLeaveApplication(IMAdInterstitial interstitial);
}

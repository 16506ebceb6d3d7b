// Stand-in for the Greystripe ads SDK (no ad server): what an ad tells its listeners.
package com.greystripe.sdk;

public interface GSAdListener {
    void onFetchedAd(GSAd ad);
    void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);
    void onAdClickthrough(GSAd ad);
    void onAdCollapse(GSAd ad);
    void onAdDismissal(GSAd ad);
    void onAdExpansion(GSAd ad);
}

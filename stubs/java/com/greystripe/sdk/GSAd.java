// Stand-in for the Greystripe ads SDK (no ad server): what every Greystripe ad is.
package com.greystripe.sdk;

public interface GSAd {
    void addListener(GSAdListener listener);
}

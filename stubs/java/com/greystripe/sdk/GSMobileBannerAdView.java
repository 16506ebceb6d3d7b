// Stand-in for the Greystripe ads SDK (no ad server): a phone banner view whose ads are blank creatives.
package com.greystripe.sdk;

import android.content.Context;

public class GSMobileBannerAdView extends GSAdView {

    public GSMobileBannerAdView(Context context) {
        super(context);
    }
}

// Stand-in for the Greystripe ads SDK (no ad server): a medium-rectangle view whose ads are blank creatives.
package com.greystripe.sdk;

import android.content.Context;

public class GSMediumRectangleAdView extends GSAdView {

    public GSMediumRectangleAdView(Context context) {
        super(context);
    }
}

// Stand-in for the MoPub ads SDK (no ad server): the reasons an ad load fails.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE
}

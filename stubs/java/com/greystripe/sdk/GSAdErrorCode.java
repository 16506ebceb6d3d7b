// Stand-in for the Greystripe ads SDK (no ad server): why a fetch failed.
package com.greystripe.sdk;

public enum GSAdErrorCode {
    NETWORK_ERROR
}

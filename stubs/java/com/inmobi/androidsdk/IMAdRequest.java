// Stand-in for the InMobi ads SDK (no ad server): an ad request and why it failed.
package com.inmobi.androidsdk;

public class IMAdRequest {

    public enum ErrorCode {
        INVALID_APP_ID
    }
}

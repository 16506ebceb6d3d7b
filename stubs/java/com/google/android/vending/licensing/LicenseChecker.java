// Stand-in for the Play licensing library's LicenseChecker (the licence server always refuses).
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    private final Policy mPolicy;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
        mPolicy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                // Unlike the library, the policy's allowAccess() is never consulted, so every
                // check ends in dontAllow.
                mPolicy.processServerResponse(Policy.NOT_LICENSED);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public synchronized void onDestroy()
    {
        mHandler.removeCallbacksAndMessages(null);
    }
}

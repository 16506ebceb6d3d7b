// Stand-in for the Play licensing library's StrictPolicy: access only after a LICENSED answer.
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy
{
    private int mLastResponse = RETRY;

    @Override
    public synchronized void processServerResponse(int response)
    {
        mLastResponse = response;
    }

    @Override
    public synchronized boolean allowAccess()
    {
        return mLastResponse == LICENSED;
    }
}

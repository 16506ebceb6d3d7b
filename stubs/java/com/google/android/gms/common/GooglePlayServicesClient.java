// Stand-in for Google Play services (sign-in, no Google server): the client connection interface and its listeners.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
    void connect();

    void disconnect();

    boolean isConnected();

    interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }
}

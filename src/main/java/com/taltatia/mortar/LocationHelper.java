/*
 * Starts and stops network-provider location updates that go to a MortarLocationListener, posting
 * each change to Advertising.handler. The listener is shared static state: starting again
 * unregisters the previous listener first, and stopping unregisters the current one.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

public final class LocationHelper
{
    public static void StartTracking()
    {
        Advertising.handler.post(new Runnable() {
            public void run() {
                LocationManager locationManager = (LocationManager)Advertising.activity.getSystemService(Context.LOCATION_SERVICE);
                Log.w("GPS", "GPS");
                if (locationListenerCell != null) {
                    locationManager.removeUpdates(locationListenerCell);
                }
                locationListenerCell = new MortarLocationListener();
                try {
                    // A minimum time and distance of 0 request every update. A failure here, such
                    // as a missing permission, is only logged, and the new listener stays stored
                    // but unregistered.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerCell);
                }
                catch(Exception e)
                {
                    Log.e("taltatia.Mortar", "Unable to register the location listener to manager (LocationHelper)");
                }
            }
        });

    }

    public static void StopTracking()
    {
        Advertising.handler.post(new Runnable() {
            public void run() {
                LocationManager locationManager = (LocationManager)Advertising.activity.getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(locationListenerCell);
            }
        });
    }

    private static MortarLocationListener locationListenerCell = null;
    private static MortarLocationListener locationListenerGPS = null;
}

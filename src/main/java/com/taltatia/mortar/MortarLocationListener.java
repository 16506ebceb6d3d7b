/*
 * Passes each location fix's latitude and longitude to the native game library; provider and
 * status changes are ignored.
 */
package com.taltatia.mortar;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class MortarLocationListener implements LocationListener
{
	public void onLocationChanged(Location location)
	{
		NativeGameLib.locationCallback(location.getLatitude(), location.getLongitude());
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}

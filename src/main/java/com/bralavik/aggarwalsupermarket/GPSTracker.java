/*
 * Reads the last known location once, at construction, trying GPS first and the network provider
 * second. Without a fix or without permission, both coordinates read as 0.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, from GPS or else the network provider.
 */
public class GPSTracker {

	protected Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public double getLatitude() {
		// Zero when neither provider had a location or permission was refused.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}

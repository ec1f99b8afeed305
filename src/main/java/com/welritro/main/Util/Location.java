package com.welritro.main.Util;

import android.content.Context;
import android.location.LocationManager;

public class Location {
	public static class LocationInfo {
		public double lat;
		public double lon;
	}

	/**
	 * The device's last known position from the network, gps or passive provider, in that order,
	 * or null when none has one. A provider that is missing or not permitted is skipped.
	 */
	public static LocationInfo AllGet(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			try {
				android.location.Location l = lm.getLastKnownLocation(p);
				if (l != null) {
					LocationInfo info = new LocationInfo();
					info.lat = l.getLatitude();
					info.lon = l.getLongitude();
					return info;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}

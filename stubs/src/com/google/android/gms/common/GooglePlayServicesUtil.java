// Stand-in for Google Play services' availability check: there are no Play services here, so it
// always answers 1 (ConnectionResult.SERVICE_MISSING; 0 would be SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return 1;
	}
}

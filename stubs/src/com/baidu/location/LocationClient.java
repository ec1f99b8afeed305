// Stand-in for the Baidu location SDK (a device): lets the app's code run; it reads no GPS or
// network position. start() and requestLocation() (while started) post one fix to the registered
// listeners on the main looper; getLastKnownLocation() gives the last fix posted, or null.
// A fix is a fixed place, like an emulator's default position; the app reads only its city, taken
// from Java system properties:
//   stub.location.city     city name       (default 北京市, Beijing)
//   stub.location.citycode Baidu city code (default 131)
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;
	private BDLocation last;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				last = new BDLocation(System.getProperty("stub.location.city", "北京市"),
						System.getProperty("stub.location.citycode", "131"));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(last);
				}
			}
		});
	}

	public BDLocation getLastKnownLocation() {
		return last;
	}
}

// Stand-in for the Baidu LocationSDK (com.baidu.location): reports the device location from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager locationManager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Reports the newest known fix at once (if any), then each new fix from the enabled providers. */
	public void start() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		try {
			Location newest = null;
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
				locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, deviceListener,
						Looper.getMainLooper());
			}
			if (newest != null) {
				report(newest);
			}
		} catch (SecurityException e) {
			// no location permission: no fix is reported
			stop();
		}
	}

	public void stop() {
		started = false;
		if (locationManager != null) {
			locationManager.removeUpdates(deviceListener);
		}
	}

	private void report(Location location) {
		if (!started) {
			return;
		}
		if (option.scanSpan < 1000) {
			stop();
		}
		BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}
}

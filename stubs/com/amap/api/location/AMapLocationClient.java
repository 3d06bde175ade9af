/*
 * Stand-in for the AMap location SDK's client, a device service that can't be had here. It hands
 * on the platform's own fixes: LocationManager updates at the option's interval, each as an
 * AMapLocation. Battery_Saving takes the network provider.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public class AMapLocationClient {

	private final LocationManager manager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final LocationListener platformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		try {
			// The option's mode is never read here: every request goes to the network provider.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.getInterval(), 0,
					platformListener, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			// no permission or no provider: no fixes, as on a device without them
			Log.w("AMapLocationClient", "no location: " + e.getMessage());
		}
	}

	public void stopLocation() {
		manager.removeUpdates(platformListener);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}

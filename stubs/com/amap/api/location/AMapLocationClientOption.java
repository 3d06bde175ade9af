/*
 * Stand-in for the AMap location SDK's options: the mode and the interval between fixes.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	/**
	 * Only one mode here; real AMap offers three.
	 */
	public enum AMapLocationMode {
		Battery_Saving
	}

	private AMapLocationMode locationMode = AMapLocationMode.Battery_Saving;
	private long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
		locationMode = mode;
	}

	public void setInterval(long millis) {
		interval = millis;
	}

	AMapLocationMode getLocationMode() {
		return locationMode;
	}

	long getInterval() {
		return interval;
	}
}

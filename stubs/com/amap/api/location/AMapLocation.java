/*
 * Stand-in for the AMap location SDK, which can't be had here: a fix from the platform's own
 * LocationManager. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location fix) {
		super(fix);
	}

	/** 0: a fix. The platform hands on fixes only, so this is always 0. */
	public int getErrorCode() {
		return 0;
	}
}

/*
 * Stand-in for the AMap map SDK's UI settings.
 */
package com.amap.api.maps;

public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}

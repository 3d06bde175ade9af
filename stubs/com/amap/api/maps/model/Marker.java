/*
 * Stand-in for the AMap map SDK's marker: the options it was added with.
 */
package com.amap.api.maps.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}
}

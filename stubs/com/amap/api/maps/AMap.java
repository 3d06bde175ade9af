/*
 * Stand-in for the AMap map SDK's map, a renderer that can't be had here: it keeps the markers and
 * the camera that the app sets and draws nothing, so the other settings go no further.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;

public class AMap {

	public static final int LOCATION_TYPE_LOCATE = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraUpdate camera;

	/**
	 * The listener is dropped, so marker taps never reach the app, unlike the real map.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	/**
	 * Never calls onMapLoaded, which the real map does once it has loaded.
	 */
	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
	}

	/** Activates the source; the stand-in draws no location dot, so its fixes go no further. */
	public void setLocationSource(LocationSource source) {
		source.activate(new LocationSource.OnLocationChangedListener() {
			@Override
			public void onLocationChanged(Location location) {
			}
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationType(int type) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void clear() {
		markers.clear();
	}

	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions option : options) {
			added.add(new Marker(option));
		}
		markers.addAll(added);
		return added;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/** What a user sees on the real map: the markers and the camera. */
	public ArrayList<Marker> getMapScreenMarkers() {
		return markers;
	}

	public CameraUpdate getCamera() {
		return camera;
	}
}

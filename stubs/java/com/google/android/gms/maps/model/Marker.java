// Plain stand-in for Google Maps Android API v2's Marker (not served by Maven Central):
// a marker kept by the stand-in GoogleMap; showInfoWindow() asks the map's adapter for its view.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}

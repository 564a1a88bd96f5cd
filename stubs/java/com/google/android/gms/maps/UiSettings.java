// Plain stand-in for Google Maps Android API v2's UiSettings (not served by Maven Central):
// keeps the my-location-button flag; no button is shown.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}

// Plain stand-in for Google Maps Android API v2's UiSettings (not served by Maven Central):
// the placeholder map shows no my-location button.
package com.google.android.gms.maps;

public class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}

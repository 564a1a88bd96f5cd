// Plain stand-in for Google Maps Android API v2's BitmapDescriptorFactory (not served by Maven
// Central): hands out plain marker icons; the hue (degrees on the colour wheel) is not used.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_BLUE = 240.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}

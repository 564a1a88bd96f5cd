// Plain stand-in for Google Maps Android API v2's BitmapDescriptor (not served by Maven Central):
// an opaque marker icon; nothing is drawn.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

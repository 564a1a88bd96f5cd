// Plain stand-in for Google Maps Android API v2's CameraUpdate (not served by Maven Central):
// an opaque camera move; the stand-in map does not move.
package com.google.android.gms.maps;

public class CameraUpdate {

	CameraUpdate() {
	}
}

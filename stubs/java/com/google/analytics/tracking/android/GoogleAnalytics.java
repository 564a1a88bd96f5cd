// Plain stand-in for Google Analytics v3's GoogleAnalytics (not served by Maven Central):
// hands out a fresh Tracker that sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker getTracker(String trackingId) {
		// New per call, unlike the library's one tracker per ID.
		return new Tracker();
	}
}

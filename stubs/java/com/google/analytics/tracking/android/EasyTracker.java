// Plain stand-in for Google Analytics v3's EasyTracker (not served by Maven Central):
// keeps the activity start/stop calls the app makes and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		// New per call, unlike the library's shared instance.
		return new EasyTracker();
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}

// Plain stand-in for Google Analytics v3's MapBuilder (not served by Maven Central):
// builds the empty parameters of a hit that the stand-in Tracker does not send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private MapBuilder() {
	}

	public static MapBuilder createAppView() {
		return new MapBuilder();
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		// Always empty, unlike the library's hit fields.
		return new HashMap<String, String>();
	}
}

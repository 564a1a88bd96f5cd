// Plain stand-in for Google Analytics v3's Tracker (not served by Maven Central):
// takes the fields and hits the app gives it, and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}

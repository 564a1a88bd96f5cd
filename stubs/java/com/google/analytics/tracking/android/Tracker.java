// Plain stand-in for Google Analytics v3's Tracker (not served by Maven Central):
// keeps the fields set and the hits sent in memory, and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker() {
	}

	/** A null value clears the field. */
	public void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public String get(String key) {
		return fields.get(key);
	}

	/** Keeps the hit (the fields set so far plus the given params) instead of sending it. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		hits.add(hit);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}

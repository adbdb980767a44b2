// Stand-in for Google Analytics' Tracker (play-services-analytics), which no registry serves;
// holds only the members this app calls. It sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	/**
	 * Ignored; the library keeps it for later hits.
	 */
	public void setScreenName(String screenName) {
	}

	/** The hit is dropped. */
	public void send(Map<String, String> hit) {
	}
}

// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics), which no registry
// serves; holds only the members this app calls. It sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/** Nothing is dispatched. */
	public void setLocalDispatchPeriod(int seconds) {
	}

	/**
	 * The tracking id is ignored, unlike the library's tracker.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}

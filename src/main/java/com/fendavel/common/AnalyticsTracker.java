/*
 * Keeps one process-wide Google Analytics tracker and sends screen views and events through it.
 * getInstance lazily creates the singleton and builds the tracker only on a call that passes an
 * activity. trackScreen and trackEvent do nothing while the tracker is null, and they swallow any
 * exception raised while sending.
 */
package com.fendavel.common;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

	private static AnalyticsTracker instance = null;
	
	boolean initialized = false;
	Tracker tracker;
	
	public static AnalyticsTracker getInstance(Activity activity) {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		// initialized becomes true after the first call whatever its argument, so the tracker
		// exists only if that first call passed an activity.
		if (!instance.initialized && activity != null && !TextUtils.isEmpty("UA-XXXXXXX-X")) {
			// Set up the tracker on the first call that has an activity
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
			// Hits are batched on the device and dispatched every 1800 seconds.
			analytics.setLocalDispatchPeriod(1800);

			instance.tracker = analytics.newTracker("UA-XXXXXXX-X");
			instance.tracker.enableExceptionReporting(true);
			instance.tracker.enableAdvertisingIdCollection(true);
			instance.tracker.enableAutoActivityTracking(true);

		}
		instance.initialized = true;
		return instance;
	}
	
	public static AnalyticsTracker getInstance() {
		return getInstance(null);
	}
	
	public void trackScreen(String path) {
		if (tracker != null) {
			try {
				tracker.setScreenName(path);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) {
			}
		}
	}
	
	public void trackEvent(String category, String action) {
		trackEvent(category, action, null);
	}
	
	public void trackEvent(String category, String action, String label) {
		if (tracker != null) {
			try {
				HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
				builder.setCategory(category); // Event category 
				builder.setAction(action); // Event action
				builder.setLabel(label); // Event label
				tracker.send(builder.build());
			} catch (Exception e) {
			}
		}
	}
	
	
}

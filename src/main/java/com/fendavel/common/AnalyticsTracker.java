package com.fendavel.common;

import android.app.Activity;
import android.text.TextUtils;

import c.b.a.a.d.e;
import c.b.a.a.d.f;
import c.b.a.a.d.i;
import c.b.a.a.d.l;

public class AnalyticsTracker {

	private static AnalyticsTracker instance = null;
	
	boolean initialized = false;
	l tracker;
	
	public static AnalyticsTracker getInstance(Activity activity) {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		if (!instance.initialized && activity != null && !TextUtils.isEmpty("UA-XXXXXXX-X")) {
			// Set up the tracker on the first call that has an activity
			e analytics = e.a(activity);
			analytics.a(1800);

			instance.tracker = analytics.c("UA-XXXXXXX-X");
			instance.tracker.c(true);
			instance.tracker.a(true);
			instance.tracker.b(true);

		}
		// This is set even when no activity was given. If the first call has none, the tracker is
		// never created and later calls with an activity do not create it.
		instance.initialized = true;
		return instance;
	}
	
	public static AnalyticsTracker getInstance() {
		return getInstance(null);
	}
	
	public void trackScreen(String path) {
		// With no tracker, calls do nothing. Exceptions from sending are dropped, so tracking
		// never interrupts the caller.
		if (tracker != null) {
			try {
				tracker.f(path);
				tracker.a(new i().a());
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
				f builder = new f();
				builder.b(category); // Event category 
				builder.a(action); // Event action
				builder.c(label); // Event label
				tracker.a(builder.a());
			} catch (Exception e) {
			}
		}
	}
	
	
}

// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics), under the obfuscated
// names this app calls; holds only the members this app calls. It sends nothing.
package c.b.a.a.d;

import android.content.Context;

public class e {
	private static e instance;

	/** getInstance. */
	public static e a(Context context) {
		if (instance == null) instance = new e();
		return instance;
	}

	/** setLocalDispatchPeriod: nothing is dispatched. */
	public void a(int seconds) {
	}

	/** newTracker. */
	public l c(String trackingId) {
		return new l();
	}
}

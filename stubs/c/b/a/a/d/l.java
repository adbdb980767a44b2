// Stand-in for Google Analytics' Tracker (play-services-analytics), under the obfuscated names
// this app calls; holds only the members this app calls. It sends nothing.
package c.b.a.a.d;

import java.util.Map;

public class l {

	/** enableAdvertisingIdCollection. */
	public void a(boolean enabled) {
	}

	/** enableAutoActivityTracking. */
	public void b(boolean enabled) {
	}

	/** enableExceptionReporting. */
	public void c(boolean enabled) {
	}

	/** setScreenName. */
	public void f(String screenName) {
	}

	/** send: the hit is dropped. */
	public void a(Map<String, String> hit) {
	}
}

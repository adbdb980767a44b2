// Stand-in for Google Analytics' HitBuilders.EventBuilder (play-services-analytics), under the
// obfuscated names this app calls; holds only the members this app calls.
package c.b.a.a.d;

import java.util.HashMap;
import java.util.Map;

public class f {
	private final Map<String, String> hit = new HashMap<String, String>();

	public f() {
		hit.put("&t", "event");
	}

	/** setCategory. */
	public f b(String category) {
		hit.put("&ec", category);
		return this;
	}

	/** setAction. */
	public f a(String action) {
		hit.put("&ea", action);
		return this;
	}

	/** setLabel. */
	public f c(String label) {
		hit.put("&el", label);
		return this;
	}

	/** build. */
	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}

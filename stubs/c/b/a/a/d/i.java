// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (play-services-analytics), under
// the obfuscated names this app calls; holds only the members this app calls.
package c.b.a.a.d;

import java.util.HashMap;
import java.util.Map;

public class i {

	/** build: the fields of a screen view hit. */
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		return hit;
	}
}

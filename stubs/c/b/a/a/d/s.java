// Stand-in for Google Analytics' hit data base class (play-services-analytics), under the
// obfuscated names this app calls; holds only the members this app calls.
package c.b.a.a.d;

public abstract class s {

	/** Copies this hit's values into another of the same kind. */
	public abstract void a(s target);

	/** A value (a map of fields) as text. */
	public static String a(Object value) {
		return String.valueOf(value);
	}
}

// Stand-in for Google Analytics' hit data base class (play-services-analytics), which no registry
// serves; holds only the members this app calls.
package com.google.android.gms.analytics;

public abstract class HitData {

	/** Copies this hit's values into another of the same kind. */
	public abstract void copyTo(HitData target);

	/** A value (a map of fields) as text. */
	public static String toText(Object value) {
		return String.valueOf(value);
	}
}

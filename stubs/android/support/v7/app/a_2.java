// Stand-in for the Android Support Library's ActionBar (appcompat-v7), under the obfuscated
// names this app calls; holds only the members this app calls. It drives the activity's
// android.app.ActionBar, and does nothing when the window has none.
package android.support.v7.app;

import android.app.ActionBar;

public class a_2 {
	private final ActionBar bar;

	a_2(ActionBar bar) {
		this.bar = bar;
	}

	/** setTitle. */
	public void b(int resId) {
		if (bar != null) bar.setTitle(resId);
	}

	/** setDisplayHomeAsUpEnabled. */
	public void d(boolean showHomeAsUp) {
		if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}

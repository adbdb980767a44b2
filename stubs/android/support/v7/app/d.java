// Stand-in for the Android Support Library's AppCompatActivity (appcompat-v7), under the
// obfuscated names this app calls; holds only the members this app calls.
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

public class d extends Activity {

	/** The action bar (getSupportActionBar). */
	public a_2 j() {
		return new a_2(getActionBar());
	}

	/** Where the up button leads (getSupportParentActivityIntent); null when nowhere. */
	public Intent d() {
		return getParentActivityIntent();
	}

	/** The up button starts d()'s screen, if any, and closes this one. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent up = d();
			if (up != null) startActivity(up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

// Stand-in for the Android Support Library's LinearLayoutManager (recyclerview-v7), under the
// obfuscated names this app calls; holds only the members this app calls. The vertical list
// itself is laid out by RecyclerView; this reports its visible positions (-1 when none).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	public LinearLayoutManager(Context context) {
	}

	/** findFirstVisibleItemPosition. */
	public int F() {
		return view == null ? -1 : view.first;
	}

	/** findFirstCompletelyVisibleItemPosition. */
	public int G() {
		return view == null ? -1 : view.firstComplete;
	}

	/** findLastVisibleItemPosition. */
	public int H() {
		return view == null ? -1 : view.last;
	}
}

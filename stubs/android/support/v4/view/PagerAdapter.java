// Stand-in for the Android Support Library's PagerAdapter (support-v4), under the obfuscated
// names this app calls; holds only the members that this app and ViewPager use.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;

	ViewPager pager;

	/** Number of pages (getCount). */
	public abstract int a();

	/** Width of a page as a fraction of the pager's width (getPageWidth). */
	public float a(int position) {
		return 1f;
	}

	/** New position of an item after a data change, or POSITION_NONE to rebuild it (getItemPosition). */
	public int a(Object object) {
		return POSITION_UNCHANGED;
	}

	/** Creates the page at a position and returns the object that stands for it. */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/** Removes the page of an object (destroyItem). */
	public abstract void a(ViewGroup container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/** Called once the pager has instantiated and destroyed what it needs. */
	public void finishUpdate(ViewGroup container) {
	}

	/** Data changed: the pager asks a(Object) for each page and rebuilds (notifyDataSetChanged). */
	public void b() {
		if (pager != null) pager.dataChanged();
	}
}

// Stand-in for the Android Support Library's FragmentPagerAdapter (support-v13, over
// android.app.FragmentManager), which no registry serves; holds only the members this app and
// ViewPager use.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	public FragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/** Fragment for a position. */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (container.getId() == View.NO_ID) container.setId(View.generateViewId());
		Fragment fragment = getItem(position);
		transaction().add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the fragment, whereas the library's adapter only detaches it, keeping its state
		// to reattach by tag in instantiateItem.
		transaction().remove((Fragment) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			FragmentTransaction t = transaction;
			transaction = null;
			t.commitNowAllowingStateLoss();
		}
	}

	private FragmentTransaction transaction() {
		if (transaction == null) transaction = fragmentManager.beginTransaction();
		return transaction;
	}
}

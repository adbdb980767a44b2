// Stand-in for the Android Support Library's ViewPager (support-v4), under the obfuscated names
// this app calls; holds only the members this app calls. Pages sit side by side, each as wide as
// PagerAdapter.a(int) says (a fraction of the pager); a horizontal drag or fling turns the page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** Page selected. */
		void a(int position);

		/** Scroll state: 0 idle, 1 dragging. */
		void b(int state);
	}

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int current;
	private final SparseArray<Object> items = new SparseArray<Object>();
	private boolean measured, pending;
	private boolean dragging;
	private float downX, downY, dragX;
	private VelocityTracker velocity;
	private final int touchSlop, minFling;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFling = conf.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(PagerAdapter newAdapter) {
		if (adapter != null) {
			for (int k = 0; k < items.size(); k++) adapter.a(this, items.keyAt(k), items.valueAt(k));
			adapter.finishUpdate(this);
			adapter.pager = null;
		}
		items.clear();
		adapter = newAdapter;
		current = 0;
		if (adapter != null) {
			adapter.pager = this;
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener l) {
		listener = l;
	}

	/** Goes to a page (setCurrentItem); the change is immediate. */
	public void a(int item, boolean smoothScroll) {
		if (adapter == null || adapter.a() == 0) return;
		item = Math.max(0, Math.min(item, adapter.a() - 1));
		boolean changed = item != current;
		current = item;
		dragX = 0;
		populate();
		if (changed && listener != null) listener.a(item);
	}

	void dataChanged() {
		for (int k = items.size() - 1; k >= 0; k--) {
			if (adapter.a(items.valueAt(k)) == PagerAdapter.POSITION_NONE) {
				adapter.a(this, items.keyAt(k), items.valueAt(k));
				items.removeAt(k);
			}
		}
		if (current >= adapter.a()) current = Math.max(0, adapter.a() - 1);
		populate();
	}

	/** Keeps the pages that fill the pager from the current one, plus one on each side. */
	private void populate() {
		// Before the first measure the pages wait, so that setAdapter then a(int,boolean) builds only the
		// pages of the page asked for.
		if (!measured) {
			pending = true;
			requestLayout();
			return;
		}
		int n = adapter.a();
		if (n == 0) return;
		int first = Math.max(0, current - 1), last = current;
		for (float width = adapter.a(current); width < 1f && last < n - 1; width += adapter.a(++last)) ;
		last = Math.min(n - 1, last + 1);
		for (int k = items.size() - 1; k >= 0; k--) {
			int p = items.keyAt(k);
			if (p < first || p > last) {
				adapter.a(this, p, items.valueAt(k));
				items.removeAt(k);
			}
		}
		for (int p = first; p <= last; p++) {
			if (items.indexOfKey(p) < 0) items.put(p, adapter.instantiateItem(this, p));
		}
		adapter.finishUpdate(this);
		requestLayout();
		invalidate();
	}

	private int positionOf(View child) {
		for (int k = 0; k < items.size(); k++) {
			if (adapter.isViewFromObject(child, items.valueAt(k))) return items.keyAt(k);
		}
		return -1;
	}

	/** Left edge of a page, from the current page's, in pixels. */
	private int offsetOf(int position, int width) {
		float offset = 0;
		for (int k = current; k < position; k++) offset += adapter.a(k);
		for (int k = position; k < current; k++) offset -= adapter.a(k);
		return (int) (offset * width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		measured = true;
		if (pending && adapter != null) {
			pending = false;
			populate();
		}
		for (int i = 0; i < getChildCount(); i++) {
			int p = adapter == null ? -1 : positionOf(getChildAt(i));
			int childWidth = p < 0 ? 0 : (int) (width * adapter.a(p));
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int p = adapter == null ? -1 : positionOf(child);
			if (p < 0) {
				child.layout(0, 0, 0, 0);
				continue;
			}
			int x = (int) dragX + offsetOf(p, r - l);
			child.layout(x, 0, x + child.getMeasuredWidth(), b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		}
		trackVelocity(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) startDrag();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.a() == 0) return false;
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) startDrag();
			if (dragging) drag(ev.getX() - downX);
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocity.computeCurrentVelocity(1000);
				float v = velocity.getXVelocity();
				float page = getWidth() * adapter.a(current);
				int target = current - Math.round(dragX / page);
				if (target == current && Math.abs(v) > minFling && Math.signum(v) == Math.signum(dragX)) target -= (int) Math.signum(v);
				a(target, true);
			}
			endDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			return true;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocity == null) velocity = VelocityTracker.obtain();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) velocity.clear();
		velocity.addMovement(ev);
	}

	private void startDrag() {
		dragging = true;
		if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		if (listener != null) listener.b(1);
	}

	private void drag(float dx) {
		if (current == 0) dx = Math.min(dx, 0);
		if (current == adapter.a() - 1) dx = Math.max(dx, 0);
		dragX = dx;
		requestLayout();
		float page = Math.max(1, getWidth() * adapter.a(current));
		float pages = -dragX / page;
		int position = current + (int) Math.floor(pages);
		float offset = pages - (float) Math.floor(pages);
		if (listener != null) listener.onPageScrolled(position, offset, (int) (offset * page));
	}

	private void endDrag() {
		if (!dragging) return;
		dragging = false;
		dragX = 0;
		requestLayout();
		if (listener != null) listener.b(0);
	}
}

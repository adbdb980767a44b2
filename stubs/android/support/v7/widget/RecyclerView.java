// Stand-in for the Android Support Library's RecyclerView (recyclerview-v7), under the obfuscated
// names this app calls; holds only the members this app calls. A vertical list: it binds and lays
// out only the items that show, reuses their holders, and scrolls by drag and fling.
// Adapter API (as subclasses implement it): int getItemCount(), VH onCreateViewHolder(ViewGroup
// parent, int viewType) (viewType is always 0), void onBindViewHolder(VH holder, int position);
// c() = notifyDataSetChanged. ViewHolder(View itemView) with the public field itemView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		RecyclerView view;

		public abstract int getItemCount();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		/** Data changed: every shown item is bound again (notifyDataSetChanged). */
		public final void c() {
			if (view != null) view.dataChanged();
		}
	}

	public abstract static class LayoutManager {
		RecyclerView view;
	}

	public abstract static class OnScrollListener {
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	private Adapter adapter;
	private LayoutManager layoutManager;
	private final List<OnScrollListener> listeners = new ArrayList<OnScrollListener>();
	private SparseArray<ViewHolder> shown = new SparseArray<ViewHolder>();
	private final List<ViewHolder> pool = new ArrayList<ViewHolder>();
	/** First item shown, its top edge (<= 0), and the visible range after the last layout. */
	private int anchor, anchorTop;
	int first = -1, firstComplete = -1, last = -1;
	private int reportedFirst = -1, reportedLast = -1;
	private boolean dragging;
	private float downY, lastY;
	private int flingY;
	private VelocityTracker velocity;
	private final OverScroller scroller;
	private final int touchSlop, minFling, maxFling;
	private final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollBy(scroller.getCurrY() - flingY);
				flingY = scroller.getCurrY();
				postOnAnimation(this);
			}
		}
	};

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		minFling = conf.getScaledMinimumFlingVelocity();
		maxFling = conf.getScaledMaximumFlingVelocity();
	}

	public void setLayoutManager(LayoutManager manager) {
		layoutManager = manager;
		manager.view = this;
		requestLayout();
	}

	public void setAdapter(Adapter newAdapter) {
		if (adapter != null) adapter.view = null;
		adapter = newAdapter;
		if (adapter != null) adapter.view = this;
		dataChanged();
		pool.clear();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	/** addOnScrollListener. */
	public void a(OnScrollListener listener) {
		listeners.add(listener);
	}

	/** scrollToPosition: the item goes to the top. */
	public void h(int position) {
		anchor = position;
		anchorTop = 0;
		scroller.forceFinished(true);
		requestLayout();
	}

	void dataChanged() {
		for (int k = 0; k < shown.size(); k++) recycle(shown.valueAt(k));
		shown.clear();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fill();
		report(0);
	}

	private void scrollBy(int dy) {
		if (dy == 0 || adapter == null) return;
		anchorTop -= dy;
		fill();
		invalidate();
		report(dy);
	}

	private void report(int dy) {
		if (dy == 0 && first == reportedFirst && last == reportedLast) return;
		reportedFirst = first;
		reportedLast = last;
		for (OnScrollListener listener : new ArrayList<OnScrollListener>(listeners)) listener.onScrolled(this, 0, dy);
	}

	/** Binds and places the items that fill the height from the anchor; the others are recycled. */
	private void fill() {
		SparseArray<ViewHolder> used = new SparseArray<ViewHolder>();
		int n = adapter == null ? 0 : adapter.getItemCount(), width = getWidth(), height = getHeight();
		first = firstComplete = last = -1;
		if (n > 0 && width > 0 && height > 0) {
			anchor = Math.max(0, Math.min(anchor, n - 1));
			while (anchorTop > 0 && anchor > 0) anchorTop -= holder(--anchor, used).itemView.getMeasuredHeight();
			if (anchor == 0 && anchorTop > 0) anchorTop = 0;
			while (anchor < n - 1 && anchorTop + holder(anchor, used).itemView.getMeasuredHeight() <= 0) {
				anchorTop += holder(anchor++, used).itemView.getMeasuredHeight();
			}
			int y = anchorTop, p = anchor;
			for (; p < n && y < height; p++) {
				View child = holder(p, used).itemView;
				child.layout(0, y, width, y + child.getMeasuredHeight());
				if (firstComplete < 0 && y >= 0 && y + child.getMeasuredHeight() <= height) firstComplete = p;
				y += child.getMeasuredHeight();
			}
			first = anchor;
			last = p - 1;
		}
		for (int k = 0; k < shown.size(); k++) recycle(shown.valueAt(k));
		for (int k = used.size() - 1; k >= 0; k--) {
			if (used.keyAt(k) < first || used.keyAt(k) > last) {
				recycle(used.valueAt(k));
				used.removeAt(k);
			}
		}
		shown = used;
	}

	/** Holder of a position for this pass: kept if shown already, else a pooled or new one bound to it. */
	private ViewHolder holder(int position, SparseArray<ViewHolder> used) {
		ViewHolder holder = used.get(position);
		if (holder != null) return holder;
		holder = shown.get(position);
		if (holder != null) {
			shown.remove(position);
		} else {
			holder = pool.isEmpty() ? adapter.onCreateViewHolder(this, 0) : pool.remove(pool.size() - 1);
			adapter.onBindViewHolder(holder, position);
			LayoutParams lp = holder.itemView.getLayoutParams();
			addViewInLayout(holder.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		used.put(position, holder);
		holder.itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return holder;
	}

	private void recycle(ViewHolder holder) {
		removeViewInLayout(holder.itemView);
		pool.add(holder);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = lastY = ev.getY();
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
		}
		trackVelocity(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && Math.abs(ev.getY() - downY) > touchSlop) {
			dragging = true;
			lastY = ev.getY();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) dragging = true;
			if (dragging) {
				scrollBy((int) (lastY - ev.getY()));
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			velocity.computeCurrentVelocity(1000, maxFling);
			float v = velocity.getYVelocity();
			if (dragging && Math.abs(v) > minFling) {
				flingY = 0;
				scroller.fling(0, 0, 0, (int) -v, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(flinger);
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocity == null) velocity = VelocityTracker.obtain();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) velocity.clear();
		velocity.addMovement(ev);
	}
}

/*
 * Turns each adapter position into a child view placed one page-width after the last, and shows a
 * page by scrolling the group by multiples of its width. currentPage is the state that touch
 * handling, snapToPage, setSelection and the auto-flow runnable move, and pageSwitched reports it
 * to the indicator and the listener. Adapter changes arrive through a DataSetObserver and are
 * merged into one posted buildPages call. A touch that does not move past the slop goes to the
 * item click listener for the current page.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal pager over an adapter: one page (the adapter's view) per position, side by side,
 * swiped left and right; it settles on whole pages and tells its indicator and switch listener
 * which page shows. Its height is that of its tallest page.
 */
public class ViewFlow extends ViewGroup {
	/**
	 * Fling speed in pixels per second. A release faster than this turns one page instead of
	 * settling on the nearest page.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private ViewSwitchListener switchListener;
	private int currentPage;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX;
	private float downX;
	private boolean dragging;
	private final int touchSlop;
	/**
	 * True while a rebuild is queued, so several adapter changes before it runs lead to a single
	 * buildPages.
	 */
	private boolean rebuildPosted;
	/**
	 * Main-looper handler for the posted rebuild and for the auto-flow steps.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private android.widget.AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Auto-flow period in ms. 0 means stopped, and onAttachedToWindow restarts the flow only when
	 * this is positive.
	 */
	private int flipInterval;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			postRebuild();
		}

		@Override
		public void onInvalidated() {
			postRebuild();
		}
	};

	private final Runnable rebuild = new Runnable() {
		@Override
		public void run() {
			// Cleared before building, so changes made during buildPages queue a fresh rebuild.
			rebuildPosted = false;
			buildPages();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Told when another page settles in view. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered so that its later changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts on its first page. buildPages then offers the existing children as
		// convert views.
		currentPage = 0;
		buildPages();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		if (indicator != null) {
			indicator.setViewFlow(this);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Turns to the next page (after the last, the first) every interval ms while shown. */
	public void startAutoFlow(int interval) {
		flipInterval = interval;
		// Removing first keeps a single pending step however often this is called.
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, interval);
	}

	public void stopFlipping() {
		flipInterval = 0;
		handler.removeCallbacks(autoFlow);
	}

	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			// Advances only with two or more pages and while attached, wrapping round: with 3
			// pages, page 2 goes to 0. It reposts itself either way, until stopFlipping or a
			// detach removes it.
			if (getChildCount() > 1 && isAttachedToWindow()) {
				snapToPage((currentPage + 1) % getChildCount());
			}
			handler.postDelayed(this, flipInterval);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (flipInterval > 0) {
			handler.removeCallbacks(autoFlow);
			handler.postDelayed(autoFlow, flipInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(autoFlow);
	}

	public int getPageCount() {
		return getChildCount();
	}

	public int getSelectedItemPosition() {
		return currentPage;
	}

	/** Shows page position at once. */
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		// Clamped to the pages there are: position 7 with 3 pages shows page 2.
		currentPage = Math.max(0, Math.min(position, getChildCount() - 1));
		// Stops a running smooth scroll so computeScroll does not pull the view back to the old
		// target.
		scroller.forceFinished(true);
		scrollTo(currentPage * getWidth(), 0);
		pageSwitched();
	}

	// Changes inside an adapter's getView (a page asking for a new layout) come back here; they
	// are joined into one rebuild after the current pass.
	private void postRebuild() {
		if (!rebuildPosted) {
			rebuildPosted = true;
			handler.post(rebuild);
		}
	}

	private void buildPages() {
		int count = adapter == null ? 0 : adapter.getCount();
		// The child at i is offered as the convert view. If the adapter returns a different view,
		// that view replaces the child at the same index.
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			View page = adapter.getView(i, old, this);
			if (page != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(page, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		// Children past the adapter's count are dropped from the end.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		// Keeps the current page inside the new count, or 0 when there are no pages.
		if (currentPage >= count) {
			currentPage = Math.max(0, count - 1);
		}
		requestLayout();
		pageSwitched();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Pages get the full width. A positive fixed height is used as given; otherwise the
			// page chooses its own height.
			int childHeightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// An exact height from the parent overrides the height of the tallest page.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans x from i*width to (i+1)*width, so page 2 of a 100px-wide flow starts at
			// 200.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a size change with no scroll running, the view jumps to the current page at the
		// new width.
		if (changed && scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				// A touch that lands while a scroll is still settling is taken at once.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the finger moves sideways past the slop, the drag is taken from the
				// children and the parent is asked not to intercept.
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downX = lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_MOVE:
				// The content scrolls opposite to the finger. scrollX is clamped to
				// 0..(pages-1)*width, which is 0..200 for three 100px pages.
				int dx = (int) (lastX - ev.getX());
				lastX = ev.getX();
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				// A release within the touch slop of the down point counts as a tap on the current
				// page. The parent argument is null and the id is the position.
				if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) <= touchSlop && itemClickListener != null && currentPage < getChildCount()) {
					itemClickListener.onItemClick(null, getChildAt(currentPage), currentPage, currentPage);
				}
				dragging = false;
				int target;
				// A fast fling to the right goes back a page and a fast fling to the left goes
				// forward. Otherwise the nearest page is chosen: scrollX 160 with width 100 gives
				// (160+50)/100 = page 2.
				if (velocity > SNAP_VELOCITY) {
					target = currentPage - 1;
				} else if (velocity < -SNAP_VELOCITY) {
					target = currentPage + 1;
				} else {
					target = getWidth() == 0 ? currentPage : (getScrollX() + getWidth() / 2) / getWidth();
				}
				snapToPage(target);
				return true;
			default:
				return true;
		}
	}

	/** Scrolls smoothly to page position. */
	public void snapToPage(int position) {
		if (getChildCount() == 0) {
			return;
		}
		currentPage = Math.max(0, Math.min(position, getChildCount() - 1));
		int dx = currentPage * getWidth() - getScrollX();
		// The duration is twice the distance in ms, capped at 500: 40px takes 80ms and 400px takes
		// 500ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		invalidate();
		// Listeners hear of the new page when the scroll starts, not when it ends.
		pageSwitched();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position and asks for another frame until the scroll
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private void pageSwitched() {
		if (indicator != null) {
			// The indicator is told even when there are no pages, in which case the view is null.
			// The listener is told only when a page exists.
			indicator.onSwitched(getChildAt(currentPage), currentPage);
		}
		if (switchListener != null && getChildCount() > 0) {
			switchListener.onSwitched(getChildAt(currentPage), currentPage);
		}
	}
}

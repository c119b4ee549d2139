/*
 * Watches touches without ever taking them: onInterceptTouchEvent always returns false, so the
 * children keep every gesture, and a qualifying downward move only calls the listener, guarded by
 * the refreshing flag that setRefreshState clears.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * The home page's pull-to-refresh frame: a downward pull while its content is scrolled to the top
 * asks the listener to reload (once, until setRefreshState ends the refresh: 1 loaded, 2 failed,
 * 0 nothing to load).
 */
public class DzhRefreshLayout extends LinearLayout {
	private OnLoadListener onLoadListener;
	private ThemeMode theme;
	private boolean pullFromTop;
	private boolean refreshing;
	private float downY;
	/**
	 * The system's scaled touch slop in pixels; a move must go further than this below the down
	 * point to count as a pull.
	 */
	private final int touchSlop;

	public interface OnLoadListener {
		void onPullRefresh(int mode);
	}

	public DzhRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	public void setEnablePullFromTop(boolean enable) {
		this.pullFromTop = enable;
	}

	public void setRefreshState(int state) {
		refreshing = false;
	}

	public void setTheme(ThemeMode theme) {
		this.theme = theme;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullFromTop && !refreshing
				&& ev.getY() - downY > touchSlop && !contentScrolled()) {
			// Set before the listener is called, so later moves of the same drag fire nothing.
			// Example: slop 16, down at y 100, move to y 120 with the content at its top gives 20
			// > 16, so it fires once.
			refreshing = true;
			if (onLoadListener != null) {
				onLoadListener.onPullRefresh(0);
			}
		}
		return false;
	}

	private boolean contentScrolled() {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		// canScrollVertically(-1) is true while the first child can still scroll up; with no
		// child, the content counts as being at its top.
		return content != null && content.canScrollVertically(-1);
	}
}

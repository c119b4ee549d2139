/*
 * Forwards each change of scroll position to one optional listener, passing itself with the new
 * and old offsets, after ScrollView has done its own handling.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its listener each scroll (the home header turns opaque once scrolled). */
public class CustomScrollView2 extends ScrollView {
	private OnScrollChangeListener listener;

	public interface OnScrollChangeListener {
		void onScrollChanged(CustomScrollView2 view, int x, int y, int oldx, int oldy);
	}

	public CustomScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is held: a new one replaces the old one, and null stops the calls.
	 */
	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The super call runs first, so ScrollView's own handling is done before the listener
		// reacts.
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}

/*
 * A ScrollView that reports every scroll-offset change to one optional listener, after the
 * framework has applied the change itself; the listener can be replaced or cleared with null at
 * any time.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewsScrollView extends ScrollView {

	/**
	 * Only one listener is held, so setting a new one replaces the old.
	 */
	private OnScrollChangedListener listener;

	public NewsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NewsScrollView(Context context) {
		super(context);
		init();
	}

	public NewsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface OnScrollChangedListener{
		void onScrollPositionChanged(int l, int t, int oldl, int oldt);
	}
	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.listener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves exactly like a plain ScrollView.
		if(listener != null){
			listener.onScrollPositionChanged(l, t, oldl, oldt);
		}
	}

	private void init(){}

}

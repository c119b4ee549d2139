/*
 * Passes each scroll-position change to an optional listener after ScrollView has handled it,
 * giving the new and old horizontal and vertical offsets. setView only stores a chart reference,
 * and touch dispatch goes straight to the base class.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 带滚动监听的scrollview
 */
public class NormalScrollView extends ScrollView {
	private OnScrollChangedListener listener;
	private MyCaptialTrendView trendChart;
	
	public NormalScrollView(Context context) {
		super(context);
	}

	public NormalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public NormalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling works as in a plain ScrollView and nothing is notified.
		if (listener != null) {
			listener.onScrollChanged2(l, t, oldl, oldt);
		}
	}
	
	public void setScrollViewListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}
	
	public void setView(MyCaptialTrendView trendChart) {
		this.trendChart = trendChart;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	  return super.dispatchTouchEvent(ev);
	}

	/**
	 * Callback arguments are the new left and top offsets, then the previous ones.
	 */
	public interface OnScrollChangedListener {
		void onScrollChanged2(int l, int t, int oldl, int oldt);
	}
}

/*
 * Reports the vertical scroll offset to an optional listener on every touch event. After the
 * finger lifts, it polls every 5 ms until the offset stops changing, so the listener also sees
 * motion that goes on after the touch ends.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private int scrollY;
	private OnScrollPositionListener listener;
	
	/**
	 * Each poll compares the offset with the last one seen and schedules another only while it
	 * still changes; the listener is told on every poll, including the last, unchanged one.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int currentY = getScrollY();// 最新的scrollY
			if (scrollY != currentY) {// 滚动没停止
				scrollY = currentY;
				scrollHandler.sendMessageDelayed(
						scrollHandler.obtainMessage(), 5);
			}
			if (listener != null) {
				listener.onScroll(scrollY);
			}
		}
	};
	
	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollPositionListener listener) {
		this.listener = listener;
	}
	
	public interface OnScrollPositionListener {
		public void onScroll(int scrollY);
	}
	
	/*
	 * 记录并通知最新的Y值，手指抬起后每5毫秒检查一次滚动是否停止
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (listener != null) {
			scrollY = this.getScrollY();
			listener.onScroll(scrollY);
		}
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// Polling starts only on ACTION_UP.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
		}
		return super.onTouchEvent(ev);
	}

}

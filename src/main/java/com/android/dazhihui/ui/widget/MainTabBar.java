package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's bottom tab bar: its children are the tab buttons, left to right (home, market,
 * news, trade, my). A tap selects the tab and tells the listener.
 */
public class MainTabBar extends LinearLayout implements View.OnClickListener {
	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}

	private int currentIndex = -1;
	private OnTabSelectedListener listener;

	public MainTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		if (listener != null) {
			listener.onTabSelected(index);
		}
	}

	/** Marks the tab as the current one (its button selected, the others not). */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Shows or hides one tab's button (a tab without a page stays hidden). */
	public void setTabVisible(int index, boolean visible) {
		if (index >= 0 && index < getChildCount()) {
			getChildAt(index).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}

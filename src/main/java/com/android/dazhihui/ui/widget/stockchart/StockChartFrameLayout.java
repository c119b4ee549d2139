/*
 * Stacks its two children vertically, the first at the top-left corner and the second directly
 * below it, using their measured sizes. With a gone first child or any other child count, normal
 * FrameLayout layout applies.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class StockChartFrameLayout extends FrameLayout {
	public StockChartFrameLayout(Context context) {
		this(context, null);
	}

	public StockChartFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	/**
	 * 重新确定topView和bottomView的布局位置
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getChildCount() == 2) {
			View topView = getChildAt(0);
			View bottomView = getChildAt(1);

			if (topView.getVisibility() == View.GONE) {

				super.onLayout(changed, left, top, right, bottom);
			} else {

				// Positions are relative to this layout and ignore gravity and margins; the bottom
				// child starts exactly at the top child's measured height.
				topView.layout(0, 0, topView.getMeasuredWidth(), topView.getMeasuredHeight());

				bottomView.layout(0, topView.getMeasuredHeight(), bottomView.getMeasuredWidth(), topView.getMeasuredHeight() + bottomView.getMeasuredHeight());

			}
			return;
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void initLayout() {
	}

}

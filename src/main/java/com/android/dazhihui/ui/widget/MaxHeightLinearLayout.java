package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that grows no taller than a share of the screen height.
 */
public class MaxHeightLinearLayout extends LinearLayout {
	private float maxRatio;

	public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The largest height as a share (0..1) of the screen height; 0 means no limit. */
	public void setMaxRatio(float ratio) {
		this.maxRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxRatio > 0) {
			int max = (int) (getResources().getDisplayMetrics().heightPixels * maxRatio);
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			if (mode != MeasureSpec.EXACTLY) {
				if (mode == MeasureSpec.AT_MOST) {
					max = Math.min(max, MeasureSpec.getSize(heightMeasureSpec));
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

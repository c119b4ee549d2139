/*
 * Draws one dot per page of the ViewFlow given to setViewFlow, in a centred row, and fills the dot
 * at current. ViewFlow calls onSwitched on each page change, which stores the position and
 * redraws. With no ViewFlow, or fewer than two pages, nothing is drawn.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per page; the dot of the page in view is filled.
 */
public class CircleFlowIndicator extends View {
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewFlow viewFlow;
	private int current;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp in pixels. Dots sit four radii apart, centre to centre.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		activePaint.setColor(0xff3d8ee8);
		inactivePaint.setColor(0xffc8c8c8);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	/** The page in view changed. */
	public void onSwitched(View view, int position) {
		current = position;
		invalidate();
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is four radii plus padding, which leaves a radius of room above and below
		// each dot. The width takes the full size of the spec.
		int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : viewFlow.getPageCount();
		if (count < 2) {
			return;
		}
		float gap = radius * 4;
		// Centres the row. Width 200, three dots and radius 3 give a gap of 12 and centres at 88,
		// 100 and 112.
		float start = (getWidth() - (count - 1) * gap) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(start + i * gap, y, radius, i == current ? activePaint : inactivePaint);
		}
	}
}

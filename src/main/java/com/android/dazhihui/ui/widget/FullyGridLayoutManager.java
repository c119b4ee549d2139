package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that lays out all its rows at their full height and leaves scrolling to the page around
 * it (the function grids sit in a scrolling page).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		setAutoMeasureEnabled(true);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}

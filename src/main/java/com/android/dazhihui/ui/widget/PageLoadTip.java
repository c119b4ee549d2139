package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stands over a page whose data did not load: shows a message, and a tap on it retries.
 */
public class PageLoadTip extends FrameLayout {
	private final TextView messageView;

	public PageLoadTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	public void showError(String message, OnClickListener retry) {
		messageView.setText(message);
		setOnClickListener(retry);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setOnClickListener(null);
		setVisibility(GONE);
	}
}

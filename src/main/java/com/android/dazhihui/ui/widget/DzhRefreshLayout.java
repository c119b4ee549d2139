package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.screen.ThemeMode;

/** The home page's pull-to-refresh frame: its listener is asked to reload. */
public class DzhRefreshLayout extends LinearLayout {
	private OnLoadListener onLoadListener;
	private ThemeMode theme;

	public interface OnLoadListener {
		void onPullRefresh(int mode);
	}

	public DzhRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	public void setTheme(ThemeMode theme) {
		this.theme = theme;
	}
}

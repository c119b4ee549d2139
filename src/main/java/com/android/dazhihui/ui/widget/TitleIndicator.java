package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import java.util.List;

/**
 * A row of title tabs without a pager (the child markets of a market list screen): the chosen one
 * highlighted; a tap chooses a tab and tells the OnTabReselectedListener its position.
 */
public class TitleIndicator extends HorizontalScrollView {
	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout tabLayout;
	private OnTabReselectedListener listener;
	private int displayNumber = 5;
	private int selected;

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** How many tabs share the visible width. */
	public void setTabDisplayNumber(int number) {
		displayNumber = Math.max(1, number);
	}

	/** Shows one tab per title, the one at selected chosen. */
	public void setTitles(List<String> titles, int selected) {
		this.selected = selected;
		tabLayout.removeAllViews();
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / displayNumber;
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(titles.get(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TitleIndicator.this.selected = position;
					changeLookFace();
					if (listener != null) {
						listener.onTabReselected(position);
					}
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		changeLookFace();
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		this.listener = listener;
	}

	/** Redraws the row in the app's current theme. */
	public void changeLookFace() {
		boolean white = AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE;
		setBackgroundColor(white ? Color.WHITE : 0xFF1A2430);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == selected);
			tab.setTextColor(i == selected ? 0xFFFF5A00 : (white ? 0xFF333333 : 0xFFCCCCCC));
		}
	}
}

package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * The mode tabs of the self-stock money screen: 资金 (1004), DDX (1003), 资金流 (1002), 财务 (1006),
 * 快讯 (1005) and a 刷新 button (1001, never stays checked). A tapped tab is reported by its
 * function id; setCurrentTab checks a tab without reporting it.
 */
public class TabIndicatorLayout extends LinearLayout implements View.OnClickListener {
	private static final int[] MODES = {1004, 1003, 1002, 1006, 1005, 1001};
	private static final String[] NAMES = {"资金", "DDX", "资金流", "财务", "快讯", "刷新"};
	private static final int REFRESH = 1001;

	/** Hears a tab tapped, by its function id. */
	public interface TabIndicatorListener {
		void onTabChecked(int functionId);
	}

	private TabIndicatorListener listener;

	public TabIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < MODES.length; i++) {
			RadioButton tab = new RadioButton(context);
			tab.setButtonDrawable(null);
			tab.setGravity(Gravity.CENTER);
			tab.setText(NAMES[i]);
			tab.setTag(MODES[i]);
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		changeLookFace(ThemeMode.BLACK);
	}

	public void setOnCheckedChangeListener(TabIndicatorListener listener) {
		this.listener = listener;
	}

	/** Checks the tab of the mode (the others unchecked), without reporting it. */
	public void setCurrentTab(int mode) {
		for (int i = 0; i < getChildCount(); i++) {
			((RadioButton) getChildAt(i)).setChecked((Integer) getChildAt(i).getTag() == mode);
		}
	}

	@Override
	public void onClick(View v) {
		int mode = (Integer) v.getTag();
		if (mode == REFRESH) {
			((RadioButton) v).setChecked(false);
		} else {
			setCurrentTab(mode);
		}
		if (listener != null) {
			listener.onTabChecked(mode);
		}
	}

	public void changeLookFace(ThemeMode mode) {
		boolean white = mode == ThemeMode.WHITE;
		setBackgroundColor(white ? 0xFFFFFFFF : 0xFF1A1F24);
		ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
				new int[]{0xFF3D8BFF, white ? 0xFF666666 : 0xFFB0B8C4});
		for (int i = 0; i < getChildCount(); i++) {
			((RadioButton) getChildAt(i)).setTextColor(colors);
		}
	}
}

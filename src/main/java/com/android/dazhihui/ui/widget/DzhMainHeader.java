package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppConfig;

import java.util.List;

/**
 * The header of a main-screen tab page: the page's title (by its type: 3 news, 11 home) and, on
 * the left, the button that opens the main screen's left drawer. A tab header (setupTabs) shows one
 * checkable tab per name instead of the title; exactly one is checked, and each change of a tab's
 * checked state goes to the OnCheckedChangeListener.
 */
public class DzhMainHeader extends FrameLayout implements View.OnClickListener {
	public static final int TYPE_NEWS = 3;
	public static final int TYPE_HOME = 11;

	private final TextView titleView;
	private final TextView menuView;
	private Activity activity;
	private LinearLayout tabBar;
	private OnCheckedChangeListener checkedListener;

	/** Hears a tab of a tab header being checked (isChecked) or unchecked. */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(CompoundButton button, int index, boolean isChecked);
	}

	public DzhMainHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuView = new TextView(context);
		menuView.setGravity(Gravity.CENTER);
		menuView.setTextSize(18);
		menuView.setTextColor(Color.WHITE);
		menuView.setText("☰");
		menuView.setPadding(24, 0, 24, 0);
		menuView.setOnClickListener(this);
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Sets the header up for a page of the given type; a non-null title replaces the type's. */
	public void init(Activity activity, int type, String title) {
		this.activity = activity;
		if (title == null) {
			title = getResources().getString(type == TYPE_NEWS ? R.string.main_tab_news : R.string.main_tab_home);
		}
		titleView.setText(title);
		applyLookFace();
	}

	/** The left button opens the drawer of the main screen. */
	@Override
	public void onClick(View v) {
		if (v == menuView && activity instanceof MainScreen) {
			((MainScreen) activity).selectTab(0);
		}
	}

	/** Redraws the header in the app's current theme. */
	public void applyLookFace() {
		ThemeMode mode = AppConfig.getInstance().getThemeMode();
		setBackgroundColor(getResources().getColor(
				mode == ThemeMode.WHITE ? R.color.theme_white_head_bg_color : R.color.menutem_bg_color));
	}

	/** Shows the header without its background (true), or in the theme's colour again. */
	public void setTransparent(boolean transparent) {
		if (transparent) {
			setBackgroundColor(android.graphics.Color.TRANSPARENT);
		} else {
			applyLookFace();
		}
	}

	/** The page came to the front: the header takes the theme chosen meanwhile and its menu button works. */
	public void onShown() {
		applyLookFace();
		menuView.setEnabled(true);
	}

	/** The page went behind another one: its menu button no longer answers. */
	public void onHidden() {
		menuView.setEnabled(false);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedListener = listener;
	}

	/** Makes this a tab header of the given type with one tab per name; none is checked yet. */
	public void setupTabs(Activity activity, int type, List<String> names) {
		this.activity = activity;
		titleView.setVisibility(GONE);
		menuView.setVisibility(GONE);
		if (tabBar != null) {
			removeView(tabBar);
		}
		tabBar = new LinearLayout(getContext());
		tabBar.setGravity(Gravity.CENTER);
		int[][] states = {{android.R.attr.state_checked}, {}};
		android.content.res.ColorStateList colors = new android.content.res.ColorStateList(states,
				new int[]{Color.WHITE, 0xFF9AA3B0});
		for (int i = 0; i < names.size(); i++) {
			final int index = i;
			RadioButton tab = new RadioButton(getContext());
			tab.setButtonDrawable(null);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			tab.setTextColor(colors);
			tab.setText(names.get(i));
			tab.setPadding(16, 0, 16, 0);
			tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					if (isChecked) {
						for (int j = 0; j < tabBar.getChildCount(); j++) {
							if (j != index) {
								((CompoundButton) tabBar.getChildAt(j)).setChecked(false);
							}
						}
					}
					if (checkedListener != null) {
						checkedListener.onCheckedChanged(button, index, isChecked);
					}
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyLookFace();
	}

	/** Checks the tab at index (the one checked before is unchecked); previous, if not -1, is unchecked first. */
	public void selectTab(int index, int previous) {
		if (tabBar == null || index < 0 || index >= tabBar.getChildCount()) {
			return;
		}
		if (previous >= 0 && previous < tabBar.getChildCount() && previous != index) {
			((CompoundButton) tabBar.getChildAt(previous)).setChecked(false);
		}
		((CompoundButton) tabBar.getChildAt(index)).setChecked(true);
	}
}

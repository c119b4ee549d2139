package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

/**
 * The row of news tabs over a ViewPager: one tab per page title, the current one highlighted (and,
 * with setChangeSelectedTextSize, larger). Tapping a tab shows its page; tapping the current one
 * again reaches the TabReselectedListener. Page changes are passed on to the listener set with
 * setOnPageChangeListener. A tab can carry a red point.
 */
public class NewsTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	public interface TabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageListener;
	private TabReselectedListener reselectedListener;
	private int displayNumber = 5;
	private boolean transparent;
	private boolean changeSelectedTextSize;
	private int selectedTextSize = 16;
	private int textSize = 15;
	private int selectedIndex;
	private boolean scrollSmooth = true;
	private PagerAdapter observedAdapter;
	private android.database.DataSetObserver adapterObserver;

	public NewsTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** How many tabs share the visible width. */
	public void setTabDisplayNumber(int number) {
		displayNumber = Math.max(1, number);
		requestLayout();
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(adapterObserver);
			observedAdapter = null;
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		if (pager.getAdapter() != null) {
			// a pager whose pages change (a new menu) gets its tabs rebuilt
			observedAdapter = pager.getAdapter();
			adapterObserver = new android.database.DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			};
			observedAdapter.registerDataSetObserver(adapterObserver);
		}
		notifyDataSetChanged();
	}

	/** Whether the tab row draws its fading edge over the last visible tab. */
	public void setDrawForegroudBitmap(boolean draw) {
		setHorizontalFadingEdgeEnabled(draw);
	}

	/** A transparent row shows the header colour behind it. */
	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
		applyLookFace();
	}

	public void setChangeSelectedTextSize(boolean change) {
		changeSelectedTextSize = change;
		updateTabs();
	}

	/** Text sizes (sp) of the selected tab and of the others. */
	public void setTabTextSize(int selectedSize, int size) {
		selectedTextSize = selectedSize;
		textSize = size;
		updateTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageListener = listener;
	}

	public void setOnTabReselectedListener(TabReselectedListener listener) {
		reselectedListener = listener;
	}

	/** Rebuilds the tabs from the pager's page titles. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			int icon = adapter instanceof IndexMapper ? ((IndexMapper) adapter).mapIndex(i) : 0;
			if (icon != 0) {
				// the pager's tab picture (the market pager's "more" tab)
				tab.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == viewPager.getCurrentItem() && reselectedListener != null) {
						reselectedListener.onTabReselected(position);
					}
					setCurrentItem(position);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(tabWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectedIndex = viewPager.getCurrentItem();
		updateTabs();
	}

	private int tabWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width / displayNumber;
	}

	/** Shows the page; a page change reaches the listener through the pager. */
	public void setCurrentItem(int position) {
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(position, scrollSmooth);
		selectedIndex = position;
		updateTabs();
	}

	/** The tab's view, or null. */
	public View getTabView(int position) {
		return position >= 0 && position < tabLayout.getChildCount() ? tabLayout.getChildAt(position) : null;
	}

	/** Shows (1) or hides (0) the red point on a tab. */
	public void setRedPoint(int position, int shown) {
		View view = getTabView(position);
		if (!(view instanceof TextView)) {
			return;
		}
		GradientDrawable dot = null;
		if (shown == 1) {
			dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.RED);
			dot.setSize(12, 12);
		}
		((TextView) view).setCompoundDrawablesWithIntrinsicBounds(((TextView) view).getCompoundDrawables()[0], null, dot, null);
	}

	/** Redraws the row in the app's current theme. */
	public void applyLookFace() {
		boolean white = AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE;
		setBackgroundColor(transparent ? Color.TRANSPARENT : (white ? Color.WHITE : 0xFF1A2430));
		updateTabs();
	}

	private void updateTabs() {
		boolean white = AppConfig.getInstance().getThemeMode() == ThemeMode.WHITE;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == selectedIndex;
			tab.setSelected(selected);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, changeSelectedTextSize && selected ? selectedTextSize : textSize);
			tab.setTextColor(selected ? 0xFFFF5A00 : (white ? 0xFF333333 : 0xFFCCCCCC));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectedIndex = position;
		updateTabs();
		View tab = getTabView(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - tab.getWidth(), 0);
		}
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	/** Whether a tapped tab's page slides in (true) or shows at once. */
	public void setViewPagerScrollSmooth(boolean smooth) {
		scrollSmooth = smooth;
	}

	/** Takes the red points off every tab. */
	public void resetTabMarks() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			setRedPoint(i, 0);
		}
	}
}

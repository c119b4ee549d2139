package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

/**
 * The title bar of a screen. The screen fills a TitleConfig in createTitleObj; refresh shows it.
 * The style bits say which children the bar has; a tapped child reaches the screen's
 * ChildClickListener with its tag (0 back).
 */
public class DzhHeader extends FrameLayout implements View.OnClickListener {
	/** Style bit: a back button on the left, tag 0. */
	public static final int STYLE_BACK = 8;
	/** Style bit: the title text in the middle. */
	public static final int STYLE_TITLE = 32;
	/** Style bit: a picture button on the right (TitleConfig.rightImage), tag 3. */
	public static final int STYLE_RIGHT_IMAGE = 8192;
	/** Style bit: a text button on the right (TitleConfig.rightText), tag 3. */
	public static final int STYLE_RIGHT_TEXT = 16384;

	private final TextView titleView;
	private final TextView backView;
	private final TitleConfig config = new TitleConfig();
	private final android.widget.ImageView rightView;
	private TextView rightTextView;
	/** A page's own bar colour, kept over theme changes; 0 follows the theme. */
	private int backgroundColorRes;

	public DzhHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backView = new TextView(context);
		backView.setGravity(Gravity.CENTER);
		backView.setTextSize(18);
		backView.setTextColor(Color.WHITE);
		backView.setText("〈");
		backView.setPadding(24, 0, 24, 0);
		backView.setTag(0);
		backView.setOnClickListener(this);
		backView.setVisibility(GONE);
		addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		rightView = new android.widget.ImageView(context);
		rightView.setPadding(24, 0, 24, 0);
		rightView.setTag(3);
		rightView.setOnClickListener(this);
		rightView.setVisibility(GONE);
		addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		rightTextView = new TextView(context);
		rightTextView.setGravity(Gravity.CENTER);
		rightTextView.setTextSize(15);
		rightTextView.setTextColor(Color.WHITE);
		rightTextView.setPadding(24, 0, 24, 0);
		rightTextView.setTag(3);
		rightTextView.setOnClickListener(this);
		rightTextView.setVisibility(GONE);
		addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** Asks the screen for its title settings, hands it this header and shows them. */
	public void setup(Context context, HeaderListener listener) {
		listener.createTitleObj(context, config);
		listener.getTitle(this);
		refresh();
	}

	public void refresh() {
		titleView.setText(config.subtitle == null || config.subtitle.isEmpty() ? config.title : config.title + "\n" + config.subtitle);
		titleView.setVisibility((config.style & STYLE_TITLE) != 0 ? VISIBLE : GONE);
		backView.setVisibility((config.style & STYLE_BACK) != 0 ? VISIBLE : GONE);
		rightView.setImageDrawable(config.rightImage);
		rightView.setVisibility((config.style & STYLE_RIGHT_IMAGE) != 0 && config.rightImage != null ? VISIBLE : GONE);
		refreshTabs();
		refreshRefreshButton();
		rightTextView.setText(config.rightText);
		rightTextView.setVisibility((config.style & STYLE_RIGHT_TEXT) != 0 ? VISIBLE : GONE);
		changeLookFace();
	}

	/** Changes the title text. */
	public void setTitle(String title) {
		config.title = title;
		titleView.setText(title);
	}

	/** Changes the picture of the right button (style bit STYLE_RIGHT_IMAGE); null hides it. */
	public void setRightImage(android.graphics.drawable.Drawable image) {
		config.rightImage = image;
		rightView.setImageDrawable(image);
		rightView.setVisibility((config.style & STYLE_RIGHT_IMAGE) != 0 && image != null ? VISIBLE : GONE);
	}

	/** Changes the picture of the tag-2 button (style bit STYLE_REFRESH, TitleConfig.refreshImage). */
	public void setMoreImage(android.graphics.drawable.Drawable image) {
		config.refreshImage = image;
		refreshRefreshButton();
	}

	/** Changes the text of the right text button (style bit STYLE_RIGHT_TEXT). */
	public void setRightText(String text) {
		config.rightText = text;
		rightTextView.setText(text);
	}

	/** Redraws the bar in the app's current theme. */
	public void changeLookFace() {
		if (backgroundColorRes != 0) {
			setBackgroundColor(getResources().getColor(backgroundColorRes));
			return;
		}
		setThemeMode(AppConfig.getInstance().getThemeMode());
	}

	/** Draws the bar in the given theme, whatever the app's theme. */
	public void setThemeMode(ThemeMode mode) {
		setBackgroundColor(getResources().getColor(
				mode == ThemeMode.WHITE ? R.color.theme_white_head_bg_color : R.color.menutem_bg_color));
	}

	@Override
	public void onClick(View v) {
		if (config.listener != null) {
			config.listener.OnChildClick(v);
		}
	}

	/** Gives the bar its own text and background colours (resource ids) in every theme. */
	public void setColors(int textColorRes, int backgroundColorRes) {
		this.backgroundColorRes = backgroundColorRes;
		titleView.setTextColor(getResources().getColor(textColorRes));
		backView.setTextColor(getResources().getColor(textColorRes));
		changeLookFace();
	}

	/** What a screen's header shows; style is a set of bit flags for the children it has. */
	public static class TitleConfig {
		public int style;
		public String title;
		public ChildClickListener listener;
		/** The picture of the right button (style bit STYLE_RIGHT_IMAGE, tag 3). */
		public android.graphics.drawable.Drawable rightImage;
		/** The picture of the refresh button (style bit STYLE_REFRESH, tag 2). */
		public android.graphics.drawable.Drawable refreshImage;
		/** Told when a tab of the bar (style bit STYLE_TABS) is checked or unchecked. */
		public CheckedChangeListener checkedChangeListener;
		/** The text of the right text button (style bit STYLE_RIGHT_TEXT, tag 3). */
		public String rightText;
		/** A second line under the title; none when null or empty. */
		public String subtitle;
	}

	/** The screen side of a header: fills its settings and receives the header. */
	public interface HeaderListener {
		void createTitleObj(Context context, TitleConfig config);

		void getTitle(DzhHeader header);
	}

	public interface ChildClickListener {
		/** A child of the bar was tapped; its tag tells which. */
		boolean OnChildClick(View view);
	}

	/** Style bit: a row of tabs in the middle (setTabNames), in place of the title. */
	public static final int STYLE_TABS = 4;

	private java.util.List<String> tabNames;
	private android.widget.RadioGroup tabRow;
	private int checkedTab;
	private BeforeCheckedChangeListener beforeCheckedChangeListener;
	private RbBgChangeListener rbBgChangeListener;

	/**
	 * Asked before a tapped tab gets checked: 0 lets it be checked, any other answer keeps the
	 * tabs as they are (the screen has dealt with the tap itself).
	 */
	public interface BeforeCheckedChangeListener {
		int beforeCheckedChanged(android.widget.CompoundButton button, int position, boolean isChecked);
	}

	/** Asked whether a tapped tab (its id is its position) may change its checked state at all. */
	public interface RbBgChangeListener {
		boolean canChange(MyRadioButton button);
	}

	public void setBeforeCheckedChangeListener(BeforeCheckedChangeListener listener) {
		beforeCheckedChangeListener = listener;
	}

	public void setRbBgChangeListener(RbBgChangeListener listener) {
		rbBgChangeListener = listener;
	}

	/** The settings the bar shows (filled by the screen's createTitleObj). */
	public TitleConfig getTitleObj() {
		return config;
	}

	/** The group of the bar's tabs; each tab's id is its position (null before tabs are shown). */
	public android.widget.RadioGroup getMRadioGroup() {
		return tabRow;
	}

	/** A tab of the bar was checked or unchecked; checkedId is its position. */
	public interface CheckedChangeListener {
		void onTabChecked(android.widget.CompoundButton button, int checkedId, boolean isChecked);
	}

	/** The names of the bar's tabs (shown with style bit STYLE_TABS). */
	public void setTabNames(java.util.List<String> names) {
		tabNames = names;
	}

	/** The position of the checked tab. */
	public int getCurrentPostion() {
		return checkedTab;
	}

	/**
	 * Checks the tab at mainPosition (the page then tells its own sub-tab, position, as it shows);
	 * the listener hears the old tab unchecked and the new one checked, or the checked one again.
	 */
	public void setSelection(int mainPosition, int position) {
		if (tabRow == null || mainPosition < 0 || mainPosition >= tabRow.getChildCount()) {
			return;
		}
		android.widget.CompoundButton tab = (android.widget.CompoundButton) tabRow.getChildAt(mainPosition);
		if (tab.isChecked()) {
			// the tab in front asked for again: the listener hears it once more (its page shows it)
			onTabCheckedChanged(tab, mainPosition, true);
		} else {
			tab.setChecked(true);
		}
	}

	private void refreshTabs() {
		boolean shown = (config.style & STYLE_TABS) != 0 && tabNames != null && !tabNames.isEmpty();
		if (!shown) {
			if (tabRow != null) {
				tabRow.setVisibility(GONE);
			}
			return;
		}
		titleView.setVisibility(GONE);
		if (tabRow == null) {
			tabRow = new android.widget.RadioGroup(getContext());
			tabRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
			tabRow.setGravity(Gravity.CENTER);
			addView(tabRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		tabRow.setVisibility(VISIBLE);
		if (tabRow.getChildCount() == tabNames.size()) {
			for (int i = 0; i < tabNames.size(); i++) {
				((android.widget.CompoundButton) tabRow.getChildAt(i)).setText(tabNames.get(i));
			}
			return;
		}
		tabRow.removeAllViews();
		for (int i = 0; i < tabNames.size(); i++) {
			final int position = i;
			MyRadioButton tab = new MyRadioButton(getContext()) {
				@Override
				public void toggle() {
					if (rbBgChangeListener != null && !rbBgChangeListener.canChange(this)) {
						return;
					}
					if (!isChecked() && beforeCheckedChangeListener != null
							&& beforeCheckedChangeListener.beforeCheckedChanged(this, position, true) != 0) {
						return;
					}
					super.toggle();
				}
			};
			tab.setId(i);
			tab.setButtonDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
			tab.setText(tabNames.get(i));
			tab.setTextSize(17);
			tab.setPadding(24, 0, 24, 0);
			tab.setChecked(i == checkedTab);
			tab.setTextColor(i == checkedTab ? Color.WHITE : 0x99FFFFFF);
			tab.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(android.widget.CompoundButton button, boolean isChecked) {
					onTabCheckedChanged(button, position, isChecked);
				}
			});
			tabRow.addView(tab, new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void onTabCheckedChanged(android.widget.CompoundButton button, int position, boolean isChecked) {
		button.setTextColor(isChecked ? Color.WHITE : 0x99FFFFFF);
		if (!isChecked) {
			if (config.checkedChangeListener != null) {
				config.checkedChangeListener.onTabChecked(button, position, false);
			}
			return;
		}
		int last = checkedTab;
		checkedTab = position;
		if (last != position && last < tabRow.getChildCount()) {
			// one tab at a time: the last one is unchecked first (and its listener told so)
			((android.widget.CompoundButton) tabRow.getChildAt(last)).setChecked(false);
		}
		if (config.checkedChangeListener != null) {
			config.checkedChangeListener.onTabChecked(button, position, true);
		}
	}

	/** Style bit: a refresh button on the right (TitleConfig.refreshImage), tag 2. */
	public static final int STYLE_REFRESH = 2048;

	private android.widget.ImageView refreshView;

	/** The screen's listener for its tabs (the same as TitleConfig.checkedChangeListener). */
	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		config.checkedChangeListener = listener;
	}

	/** The screen's listener for taps on the bar's buttons (the same as TitleConfig.listener). */
	public void setOnHeaderButtonClickListener(ChildClickListener listener) {
		config.listener = listener;
	}

	private void refreshRefreshButton() {
		boolean shown = (config.style & STYLE_REFRESH) != 0 && config.refreshImage != null;
		if (shown && refreshView == null) {
			refreshView = new android.widget.ImageView(getContext());
			refreshView.setPadding(24, 0, 24, 0);
			refreshView.setTag(2);
			refreshView.setOnClickListener(this);
			addView(refreshView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}
		if (refreshView != null) {
			refreshView.setImageDrawable(config.refreshImage);
			refreshView.setVisibility(shown ? VISIBLE : GONE);
		}
	}
}

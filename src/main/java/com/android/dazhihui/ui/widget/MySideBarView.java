/*
 * A vertical side menu whose items are radio buttons built from a list of strings, sitting in a
 * scroll view beside a close button. setData clears and rebuilds the items, and checking an item
 * unchecks the others, scrolls it into view, tells the item listener its position and re-colours
 * every item. Colours follow the app theme mode saved at init; refreshTheme reapplies them only
 * when that mode has changed. The close button reports through OnCloseListener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.AppInfo;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class MySideBarView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private RadioGroup radioGroup;

	private OnItemCheckedListener checkedListener;

	private View contentView;

	private ScrollView scrollView;

	private ThemeMode theme;

	private List<String> menuItems;

	private Context context;

	/**
	 * Only the value 1 makes populate build any items; setData overwrites this before building.
	 */
	private int defaultIndex = 1;

	private OnCloseListener closeListener;

	private ImageView closeBtn;

	/**
	 * Delegates to the two-argument constructor, so init runs once on every path.
	 */
	public MySideBarView(Context context) {
		this(context, null);
	}

	public MySideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MySideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		theme = AppConfig.getInstance().getThemeMode();
		this.setOrientation(LinearLayout.VERTICAL);
		// Inflated without attaching so addView below can give it a fixed width.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.my_side_bar_layout, this, false);
		radioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
		closeBtn = (ImageView) contentView.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		int width = getResources().getDimensionPixelSize(R.dimen.dip70);
		// The width comes from the dip70 dimension; -1 is MATCH_PARENT, so the menu fills the
		// height.
		addView(contentView, width, -1);
	}

	public void setData(Context context, int defaultIndex, List<String> menus) {
		this.defaultIndex = defaultIndex;
		this.context = context;
		menuItems = menus;
		// Clearing first means calling setData again replaces the items rather than appending to
		// them.
		radioGroup.removeAllViews();
		populate(this.defaultIndex);
	}

	public void populate(int idx) {
		// Any index other than 1 leaves the group empty, and a null or empty list does too.
		if (idx == 1) {
			if (menuItems != null && menuItems.size() > 0) {
				for (int i = 0; i < menuItems.size(); i++) {
					// Each button's view id is its list position, so ids run 0 to size-1.
					RadioButton rb = createItemButton(menuItems.get(i), i);
					radioGroup.addView(rb);
				}
				// Run after all buttons are added so each one gets its background and text colour.
				applyTheme();
				radioGroup.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close_btn) {
			if (closeListener != null) {
				// Counted only when a close listener is set.
				Functions.statisticsCount("", 20354);
				closeListener.onClose();
			}
		}
	}

	/** 设置关闭侧边栏按钮监听 */
	public void setOnCheckedCloseBtnListener(OnCloseListener listener) {
		this.closeListener = listener;
	}

	private RadioButton createItemButton(String text, int id) {
		MyRadioButton rb = new MyRadioButton(getContext());
		// onCheckedChanged and checkItem compare buttons by these ids.
		rb.setId(id);
		rb.setGravity(Gravity.CENTER);
		rb.setText(text);
		rb.setPadding(5, 0, 5, 0);
		// A transparent button drawable hides the radio circle, leaving only the text and
		// background.
		rb.setButtonDrawable(android.R.color.transparent);
		rb.setTextSize(2, 15.0F);
		int height = getResources().getDimensionPixelSize(R.dimen.dip50);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		rb.setLayoutParams(lp);
		rb.setOnCheckedChangeListener(this);
		return rb;
	}

	public void setOnCheckedChangeListener(OnItemCheckedListener listener) {
		this.checkedListener = listener;
	}

	/**
	 * An index with no child button does nothing.
	 */
	public void checkItem(int index, int lastindex) {
		if (radioGroup.getChildAt(index) != null) {
			int id = radioGroup.getChildAt(index).getId();
			// When the target is already checked, clearing it first makes setChecked(true) a real
			// state change, so onCheckedChanged and the item listener fire again; with lastindex
			// -1 an already-checked item stays silent.
			if (lastindex != -1) {
				if (id == radioGroup.getCheckedRadioButtonId()) {
					radioGroup.clearCheck();
				}
			}
			((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
		}
	}

	/**
	 * Gives the button's position in the group, or -1 for a view that isn't a direct child.
	 */
	private int indexOfItem(View view) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i) == view) {
				return i;
			}
		}
		return -1;
	}

	/** 按钮的点击监听 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Unchecks every other child by id, since the buttons' own listener is this view.
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				if (buttonView.getId() != radioGroup.getChildAt(i).getId()) {
					((CompoundButton) radioGroup.getChildAt(i)).setChecked(false);
				}
			}
			// Aims to leave the checked item a third of the screen down; for a button top of 900
			// on an 1800-pixel screen the scroll target is 300.
			int toY = buttonView.getTop() - AppInfo.getInstance().getScreenHeight() / 3;
			scrollView.smoothScrollTo(0, toY);
		}
		// Fires for unchecking as well as checking, with isChecked telling them apart.
		if (checkedListener != null) {
			int pos = indexOfItem(buttonView);
			checkedListener.onItemChecked(buttonView, pos, isChecked);
		}
		// Runs on every change so the checked item's text colour moves with it.
		applyTheme();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnItemCheckedListener {
		void onItemChecked(CompoundButton itemView, int position, boolean isChecked);
	}

	public void refreshTheme() {
		// Reads the current app mode and does nothing if it matches the one stored.
		if (theme != AppConfig.getInstance().getThemeMode()) {
			theme = AppConfig.getInstance().getThemeMode();
			applyTheme();
		}
	}

	private void applyTheme() {
		if (theme == ThemeMode.BLACK) {
			contentView.setBackgroundColor(0xFF222931);
			radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_black);
			for (int i = 0, size = radioGroup.getChildCount(); i < size; i++) {
				radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_black);
				if (((CompoundButton) radioGroup.getChildAt(i)).isChecked()) {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF1FB3FE);
				} else {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFFB4B4B4);
				}
			}
			closeBtn.setImageResource(R.drawable.hs_close_black);
		} else {
			contentView.setBackgroundColor(0xFFF0F0F0);
			radioGroup.setBackgroundResource(R.drawable.my_side_bar_view_bg_white);
			for (int i = 0, size = radioGroup.getChildCount(); i < size; i++) {
				radioGroup.getChildAt(i).setBackgroundResource(R.drawable.my_side_bar_menu_item_white);
				if (((CompoundButton) radioGroup.getChildAt(i)).isChecked()) {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF3167E0);
				} else {
					((MyRadioButton) radioGroup.getChildAt(i)).setTextColor(0xFF2C2C2C);
				}
			}
			closeBtn.setImageResource(R.drawable.hs_close_white);
		}
	}
}

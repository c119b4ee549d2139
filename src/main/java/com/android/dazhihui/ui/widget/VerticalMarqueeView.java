/*
 * setNotices copies the titles into the notices list, replaces every child with one single-line
 * TextView per title, and recolours the lines through updateLookFace; the ViewFlipper shows one
 * child at a time. A tap hands the line's index and its TextView to whichever listener is set when
 * the tap happens, so setOnItemClick may come before or after setNotices.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/** The home notice strip: one notice title per line, flipping upward. */
public class VerticalMarqueeView extends ViewFlipper {
	private final List<String> notices = new ArrayList<>();
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position, TextView view);
	}

	public VerticalMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the field itself, so callers see it change on the next setNotices.
	 */
	public List<String> getNotices() {
		return notices;
	}

	/** Shows these notice titles, one line each, from the first. */
	public void setNotices(List<String> titles) {
		notices.clear();
		notices.addAll(titles);
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int position = i;
			final TextView line = new TextView(getContext());
			line.setText(titles.get(i));
			line.setSingleLine(true);
			line.setGravity(android.view.Gravity.CENTER_VERTICAL);
			line.setOnClickListener(v -> {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position, line);
				}
			});
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		updateLookFace();
	}

	public void setOnItemClick(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/** Recolours the notice lines for the current theme. */
	public void updateLookFace() {
		// The black theme gets the light grey, and every other mode gets the dark grey.
		int color = AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK ? 0xffcdd3d9 : 0xff333333;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextColor(color);
			}
		}
	}
}

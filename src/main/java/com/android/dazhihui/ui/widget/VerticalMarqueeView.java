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

	public VerticalMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<String> getNotices() {
		return notices;
	}

	/** Recolours the notice lines for the current theme. */
	public void updateLookFace() {
		int color = AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK ? 0xffcdd3d9 : 0xff333333;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextColor(color);
			}
		}
	}
}

package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * The volume strip under a connect-market list (沪港通, 深港通, 沪股通, 深股通): one line naming the
 * day's quota, in the theme's colours.
 */
public class GGTVolumeDataView extends TextView {
	public GGTVolumeDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(24, 0, 24, 0);
		setText(R.string.ggt_volume_text);
		changeLookFace(ThemeMode.BLACK);
	}

	public void changeLookFace(ThemeMode mode) {
		boolean white = mode == ThemeMode.WHITE;
		setBackgroundColor(white ? 0xFFF2F2F2 : 0xFF1A1F24);
		setTextColor(white ? 0xFF333333 : 0xFFB0B8C4);
	}
}

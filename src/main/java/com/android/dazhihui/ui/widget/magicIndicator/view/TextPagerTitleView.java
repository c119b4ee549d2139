/*
 * A one-line, centred tab title in 15sp text with 10dp side padding; TitleTextView switches its
 * colour when chosen.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import com.android.dazhihui.ui.widget.magicIndicator.util.UiUtil;

/**
 * A one-line text tab, centred.
 */
public class TextPagerTitleView extends TitleTextView {
    public TextPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // dipToPx rounds to the nearest pixel: at density 1.5, 10dp gives 15px.
        int padding = UiUtil.dipToPx(context, 10);
        setPadding(padding, 0, padding, 0);
    }
}

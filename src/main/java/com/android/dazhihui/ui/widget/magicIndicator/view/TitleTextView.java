package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.widget.TextView;

/**
 * A tab title in text: the normal colour, or the selected colour while its tab is chosen.
 */
public abstract class TitleTextView extends TextView implements PagerTitleView {
    private int normalColor;
    private int selectedColor;

    public TitleTextView(Context context) {
        super(context);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        setTextColor(color);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void onSelected(int index, int count) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int count) {
        setTextColor(normalColor);
    }
}

package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;

/**
 * A row of labels of which one is chosen. The labels are the TextView children the layout puts
 * inside; the first is chosen at start. Tapping another label chooses it and tells the listener
 * its index.
 */
public class LabelMenu extends LinearLayout implements View.OnClickListener {
    public interface OnChangeListener {
        void onChange(int index);
    }

    private OnChangeListener listener;
    private int selected = 0;
    private ThemeMode mode = ThemeMode.BLACK;

    public LabelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
        paint();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index < 0 || index == selected) {
            return;
        }
        selected = index;
        paint();
        if (listener != null) {
            listener.onChange(index);
        }
    }

    /** Redraws the labels in the theme's colours. */
    public void changeLookFace(ThemeMode mode) {
        this.mode = mode;
        paint();
    }

    private void paint() {
        int normal = getResources().getColor(mode == ThemeMode.WHITE ? R.color.theme_white_market_list_label_name
                : R.color.theme_black_market_list_label_name);
        int chosen = getResources().getColor(R.color.label_menu_selected);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? chosen : normal);
            }
        }
    }
}

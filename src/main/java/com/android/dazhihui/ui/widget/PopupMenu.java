package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu laid over the page (its child views, at the bottom), hidden until show(); dismiss()
 * hides it again. With click-out-close on, a tap on the dimmed area outside the child hides it.
 */
public class PopupMenu extends FrameLayout {
    private boolean clickOutClose = true;

    public PopupMenu(Context context) {
        this(context, null);
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x80000000);
        setVisibility(View.GONE);
    }

    public void setClickOutClose(boolean close) {
        clickOutClose = close;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /** Taps that no child takes stop here (the page below gets none); outside taps close it when allowed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickOutClose && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}

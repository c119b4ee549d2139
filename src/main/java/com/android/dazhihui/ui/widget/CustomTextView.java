/*
 * Shrinks the text one pixel at a time from maxSize until its measured width fits inside the
 * padding. The fit runs again whenever the text, the view's width or maxSize changes. Nothing is
 * fitted until setMaxSize gives a positive size.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView whose text is drawn at most maxSize pixels high and smaller where it would not fit its width. */
public class CustomTextView extends TextView {
    private int maxSize;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The largest text size in pixels. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        // Set at once, so the size holds even when fit returns early before layout.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxSize);
        fit(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (maxSize <= 0 || available <= 0) {
            return;
        }
        float size = maxSize;
        // The paint is set to the trial size so that measureText measures at that size.
        getPaint().setTextSize(size);
        String text = getText().toString();
        // The loop stops at 8 px even if the text is still too wide. Example: text about 300 px
        // wide at 20 px in a 240 px space shrinks to about 16 px.
        while (size > 8 && getPaint().measureText(text) > available) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // Applied in pixels, so the drawn size matches the size that was measured.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

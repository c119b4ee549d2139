/*
 * The filled share and the label are set separately; each setter stores its value and calls
 * invalidate, and onDraw paints the grey track, the blue fill from the left edge, then the label 8
 * px in from the left.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat bar filled to a share (0 to 1) with a text over it: the part of the capital held in stocks. */
public class NormalProgressBar extends View {
    private final Paint backPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;
    private String text = "";

    public NormalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(0xFFE5E5E5);
        fillPaint.setColor(0xFF3A6FD8);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24);
    }

    public void setPercent(float percent) {
        // Values outside 0..1 are clamped, so onDraw never fills past the width: 1.3 fills it all,
        // and -0.2 fills none.
        this.percent = Math.max(0, Math.min(1, percent));
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
        canvas.drawRect(0, 0, getWidth() * percent, getHeight(), fillPaint);
        // The baseline centres the text between ascent (negative) and descent: with height 40,
        // ascent -22 and descent 6, y is 20 - (-16)/2 = 28.
        canvas.drawText(text, 8, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

/*
 * setPercent clamps and stores the share, then asks for a redraw. onDraw paints a grey track, a
 * blue fill from the left edge, and the getText label centred over both. The picture therefore
 * depends only on percent and the view's current size.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A bar filled to a share (0 to 1) with the share written on it as a percentage. */
public class TxtProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    public TxtProgressBar(Context context) {
        super(context);
    }

    public TxtProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercent(float percent) {
        // Clamped so the fill never runs past either edge: 1.4 becomes 1 and -0.2 becomes 0.
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public String getText() {
        // Rounds to a whole percent: 0.456 gives 46%.
        return Math.round(percent * 100) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFE6E6E6);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF3A8EE6);
        canvas.drawRect(0, 0, getWidth() * percent, getHeight(), paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getText(), getWidth() / 2f, getHeight() * 0.75f, paint);
    }
}

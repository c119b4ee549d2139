/*
 * Stores the tab and text bounds that CommonNavigator passes on each layout, along with the chosen
 * index. It draws one rounded bar, 2dp high, along the bottom edge of this view for the chosen
 * tab, and the mode sets the bar's width.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.android.dazhihui.ui.widget.magicIndicator.util.UiUtil;

import java.util.List;

/**
 * A line at the bottom of the chosen tab. Mode 0: as wide as the tab; 1: as wide as its title
 * text; 2: the fixed width of setLineWidth, centred under the tab.
 */
public class LineIndicator extends View implements PagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> tabBounds;
    private List<Rect> contentBounds;
    private int selected;
    /**
     * 0 by default. Any value other than 1 or 2 behaves as 0.
     */
    private int mode;
    private int lineWidth;
    private int lineHeight;
    private float roundRadius;

    public LineIndicator(Context context) {
        super(context);
        lineHeight = UiUtil.dipToPx(context, 2);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Only the first colour is used.
     */
    public void setColors(int... colors) {
        paint.setColor(colors[0]);
    }

    @Override
    public void onPositionsChanged(List<Rect> tabBounds, List<Rect> contentBounds) {
        this.tabBounds = tabBounds;
        this.contentBounds = contentBounds;
        invalidate();
    }

    @Override
    public void onPageSelected(int index) {
        selected = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first bounds arrive, or when the index falls outside them.
        if (tabBounds == null || selected < 0 || selected >= tabBounds.size()) {
            return;
        }
        // Mode 1 reads contentBounds at the same index, so both lists must be filled in step.
        Rect bounds = mode == 1 ? contentBounds.get(selected) : tabBounds.get(selected);
        float left = bounds.left;
        float right = bounds.right;
        if (mode == 2) {
            // In mode 2, a tab at 100..200 with lineWidth 40 gives a line from 130 to 170.
            left = bounds.exactCenterX() - lineWidth / 2f;
            right = left + lineWidth;
        }
        line.set(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}

/*
 * Reserves a gap after each child and paints it: getItemOffsets makes room for the line and onDraw
 * fills that room with the paint's colour, so both read the same orientation and size. Every child
 * gets a line, the last one too.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given thickness and colour between the rows of a RecyclerView: under each row for
 * a vertical list (orientation 0), right of each column for a horizontal one (1).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only 0 means vertical; any other orientation value takes the horizontal branch. With
        // size 2, each row gets 2 px of space below it.
        if (orientation == 0) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Runs before the children draw. A vertical list's line spans the parent's width between
        // its left and right padding; a horizontal list's line spans its height between top and
        // bottom padding.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}

/*
 * Gallery that turns each fling into a single d-pad key press, so a fling moves by one item
 * whatever its velocity.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowlyGallery extends Gallery {
    public SlowlyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowlyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowlyGallery(Context context) {
        super(context);
    }

    /**
     * 把一次fling转换成一次方向键（21=DPAD_LEFT，22=DPAD_RIGHT），每次只滑动一项
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1.x=100 and e2.x=300 is a rightward fling and gives 21; equal x counts as leftward and
        // gives 22.
        int localKeyCode = isFlingRight(e1, e2) ? 21 : 22;
        // The key event is null; only the key code is passed to the Gallery's own key handling.
        onKeyDown(localKeyCode, null);
        return true;
    }

    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
}

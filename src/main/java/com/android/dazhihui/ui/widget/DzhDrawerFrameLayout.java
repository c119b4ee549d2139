package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer of DzhDrawerPager (the drawer or the content). Each animation frame of the layer
 * (computeScroll) is passed to its observer, which moves the layer on.
 */
public class DzhDrawerFrameLayout extends FrameLayout {

    public interface ScrollObserver {
        void onScroll();
    }

    private ScrollObserver scrollObserver;

    public DzhDrawerFrameLayout(Context context) {
        super(context);
    }

    public DzhDrawerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollObserver(ScrollObserver observer) {
        this.scrollObserver = observer;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scrollObserver != null) {
            scrollObserver.onScroll();
        }
    }
}

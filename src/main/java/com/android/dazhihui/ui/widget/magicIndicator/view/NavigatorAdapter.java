/*
 * Supplies the tab count, the title views and the indicator. notifyDataSetChanged runs the one
 * observer the navigator set, and does nothing before one is set.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;

/**
 * Hands a CommonNavigator its tabs and its indicator; notifyDataSetChanged rebuilds them.
 */
public abstract class NavigatorAdapter {
    private Runnable observer;

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);

    void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public void notifyDataSetChanged() {
        if (observer != null) {
            observer.run();
        }
    }
}

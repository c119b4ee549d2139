package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid of the multi-stock screen: it tells its listener when a scroll comes to rest (the
 * screen then starts the charts that came into view) and how many items it has.
 */
public class MySelfStockGridView extends GridView implements AbsListView.OnScrollListener {
    public interface ScrollIdleListener {
        void onScrollIdle();
    }

    private ScrollIdleListener scrollIdleListener;

    public MySelfStockGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setmScrollIdleListener(ScrollIdleListener listener) {
        this.scrollIdleListener = listener;
    }

    /** The number of items the adapter holds (0 without one). */
    public int getTotalItemCount() {
        return getAdapter() == null ? 0 : getAdapter().getCount();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && scrollIdleListener != null) {
            scrollIdleListener.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

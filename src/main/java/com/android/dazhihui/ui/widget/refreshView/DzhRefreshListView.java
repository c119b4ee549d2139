package com.android.dazhihui.ui.widget.refreshView;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The app's pull-to-refresh list (Android-PullToRefresh's list view): the trade tables pull it
 * up from the end to load their next page.
 */
public class DzhRefreshListView extends PullToRefreshListView {

    public DzhRefreshListView(Context context) {
        super(context);
    }

    public DzhRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the pull. With updated the pull label keeps the time of this update as the last one.
     */
    public void finishRefresh(boolean updated) {
        if (updated) {
            getLoadingLayoutProxy().setLastUpdatedLabel(
                    "更新于 " + DateFormat.format("HH:mm:ss", System.currentTimeMillis()));
        }
        onRefreshComplete();
    }
}

/*
 * Builds a horizontal row of title views from a NavigatorAdapter inside this frame and stacks the
 * adapter's indicator view over the row. The adapter's notifyDataSetChanged reruns the same build.
 * onPageSelected recolours the titles and forwards the index. Each layout pass hands the indicator
 * the bounds of every tab and of its text, so the indicator can draw under the chosen tab.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs from a NavigatorAdapter with the adapter's indicator drawn over it.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private NavigatorAdapter adapter;
    private PagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        // The adapter runs this from notifyDataSetChanged, so a change rebuilds every title and
        // the indicator.
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                build();
            }
        });
        build();
    }

    private void build() {
        // Everything is removed and added again, so the titles and the indicator follow the
        // adapter's current count.
        removeAllViews();
        titleContainer.removeAllViews();
        addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Titles must be Views as well as PagerTitleViews, because onPageSelected casts each
            // child back to PagerTitleView.
            View title = (View) adapter.getTitleView(getContext(), i);
            titleContainer.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The previous selection is kept but clamped: 4 with three tabs becomes 2, and with no
        // tabs it becomes 0.
        onPageSelected(Math.min(selected, Math.max(count - 1, 0)));
    }

    public void onPageSelected(int index) {
        selected = index;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView title = (PagerTitleView) titleContainer.getChildAt(i);
            if (i == index) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(index);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> tabs = new ArrayList<>();
        List<Rect> contents = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            Rect tab = new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
            tabs.add(tab);
            Rect content = new Rect(tab);
            // For a text title, the content rect is the text width centred in the tab. A tab at
            // 100..200 with 60px of text gives 120..180.
            if (title instanceof TextView) {
                int textWidth = (int) ((TextView) title).getPaint().measureText(((TextView) title).getText().toString());
                content.left = tab.centerX() - textWidth / 2;
                content.right = content.left + textWidth;
            }
            contents.add(content);
        }
        indicator.onPositionsChanged(tabs, contents);
    }
}

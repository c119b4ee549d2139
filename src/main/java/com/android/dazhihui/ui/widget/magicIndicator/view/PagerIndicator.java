package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the chosen tab of a CommonNavigator: given the tabs' bounds and the chosen one.
 */
public interface PagerIndicator {
    void onPositionsChanged(List<Rect> tabBounds, List<Rect> contentBounds);

    void onPageSelected(int index);
}

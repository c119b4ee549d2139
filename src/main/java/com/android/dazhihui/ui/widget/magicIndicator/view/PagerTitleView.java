package com.android.dazhihui.ui.widget.magicIndicator.view;

/**
 * One tab of a CommonNavigator; told when it becomes the chosen tab and when it stops being it.
 */
public interface PagerTitleView {
    void onSelected(int index, int count);

    void onDeselected(int index, int count);
}

package com.android.dazhihui.ui.widget.magicIndicator.util;

import android.support.v4.view.ViewPager;

import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;

/**
 * Keeps a tab indicator on the page that the pager shows.
 */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}

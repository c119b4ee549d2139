package com.android.dazhihui.ui.widget.magicIndicator.util;

import android.content.Context;

/**
 * Size helpers of the tab indicator.
 */
public class UiUtil {
    public static int dipToPx(Context context, double dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
    }
}

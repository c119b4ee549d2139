package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

/** Settings of the device the app runs on. */
public class ConfigUtil {
    /** A tablet: the screen's smaller side is 600dp or more. */
    public static boolean isPad() {
        return DzhApplication.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}

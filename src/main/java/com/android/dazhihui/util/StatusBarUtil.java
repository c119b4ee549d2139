package com.android.dazhihui.util;

import android.app.Activity;

/** Colours the phone's status bar to match a screen's header. */
public class StatusBarUtil {
	public static void setStatusBarColor(Activity activity, int color) {
		activity.getWindow().setStatusBarColor(color);
	}
}

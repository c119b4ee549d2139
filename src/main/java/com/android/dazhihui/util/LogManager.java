package com.android.dazhihui.util;

import android.util.Log;

/**
 * The app's event log: each entry goes to the system log at its priority (android.util.Log's
 * levels, 2 VERBOSE to 7 ASSERT), under its tag, with its date.
 */
public class LogManager {
	public void addLog(String date, String tag, String text, int level) {
		Log.println(level, tag, date + " " + text);
	}
}

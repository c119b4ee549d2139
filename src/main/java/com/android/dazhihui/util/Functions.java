package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers shared by the screens: logging and small conversions.
 */
public class Functions {
	private static final String TAG = "dzh";

	/** The one place where exceptions are logged. */
	public static void printException(Throwable e) {
		Log.e(TAG, Log.getStackTraceString(e));
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static String toSafeString(String s) {
		return s == null ? "" : s;
	}

	/** Debug log under the caller's tag. */
	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * Counts a click of the statistics item {@code code} on the object {@code id} (an FM room,
	 * for example): the counts are kept in the "click_statistics" preferences under "code_id".
	 */
	public static void statisticsClick(String id, int code) {
		SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("click_statistics", Context.MODE_PRIVATE);
		String key = code + "_" + id;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
	}
}

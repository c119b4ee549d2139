package com.android.dazhihui.util;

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

	/** A value for a trade call's text: null becomes "", and \u0001 (which ends a field) is dropped. */
	public static String encodeValue(String value) {
		return value == null ? "" : value.replace("\u0001", "");
	}

	/** Counts one use of a feature (event id), with the stock code it concerns or "". */
	public static void statisticsCount(String code, int eventId) {
		log("statistics " + eventId + " " + code);
	}

	/** Text from a field or a reply, trimmed; "" for null. */
	public static String formatText(String text) {
		return text == null ? "" : text.trim();
	}
}

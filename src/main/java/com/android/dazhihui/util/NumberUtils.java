package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;

import java.io.IOException;

/**
 * Small conversions and readers shared by the screens.
 */
public class NumberUtils {

	/** The text (UTF-8) of a file shipped in the app's assets, or null when it cannot be read. */
	public static String readAssetText(String name) {
		try {
			return Functions.readStream(DzhApplication.getInstance().getAssets().open(name));
		} catch (IOException e) {
			Functions.printException(e);
			return null;
		}
	}

	/** The number in the text (trimmed), 0 when it is not one. */
	public static long toLongValue(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0L;
		}
	}
}

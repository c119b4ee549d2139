package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.dazhihui.DzhApplication;

/**
 * Build-time settings of this app: which broker build it is and which features that build shows.
 */
public class AppConfig {
	/** The generic build: none of the broker-specific branches of the screens apply to it. */
	private static final int APP_CODE = 8600;

	public static int getAppCode() {
		return APP_CODE;
	}

	/**
	 * True for builds whose agreement JSON is a "kjxy" list with its own button rules; the generic
	 * build reads the privacy policy and disclaimer entries (TipJson) instead.
	 */
	public static boolean isMultiAgreementMode() {
		return false;
	}

	/**
	 * Adds a span of FM listening to the total kept for that FM id (milliseconds, in the
	 * "fm_play_duration" preferences).
	 */
	public static void addFmPlayDuration(String fmId, long duration) {
		SharedPreferences prefs = DzhApplication.getInstance().getSharedPreferences("fm_play_duration", Context.MODE_PRIVATE);
		prefs.edit().putLong(fmId, prefs.getLong(fmId, 0) + duration).apply();
	}
}

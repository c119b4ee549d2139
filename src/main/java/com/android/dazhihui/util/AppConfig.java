package com.android.dazhihui.util;

import android.content.pm.ApplicationInfo;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.screen.ThemeMode;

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
	 * "host:port" of the trade server: the system property trade.server, by default the stand-in's
	 * port on loopback (stubs/trade).
	 */
	public static String getDefaultServer() {
		return System.getProperty("trade.server", "127.0.0.1:9310");
	}

	private static AppConfig instance;
	/** The look the screens draw with; null until first read from the stored setting. */
	private ThemeMode themeMode;

	/** The app-wide display state (theme) that screens read and the settings change. */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/** The current theme: the stored "dzh_look_face" (0 black, 1 white) until a screen sets another. */
	public synchronized ThemeMode getThemeMode() {
		if (themeMode == null) {
			int stored = DatabaseManager.getInstance().getInt("dzh_look_face");
			themeMode = stored == ThemeMode.WHITE.getValue() ? ThemeMode.WHITE : ThemeMode.BLACK;
		}
		return themeMode;
	}

	/** Sets the theme; each open screen redraws with it when it comes to the front. */
	public synchronized void setThemeMode(ThemeMode mode) {
		themeMode = mode;
	}

	/** The part of the index config file name that names this build: its app code. */
	public static String getIndexFileSuffix() {
		return String.valueOf(APP_CODE);
	}

	/** True for a test build: the package was built debuggable. */
	public static boolean isTestBuild() {
		return (DzhApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** Longest time a trade login may be kept online, in minutes (one day). */
	public static int getMaxOnlineMinutes() {
		return 1440;
	}

	/** Builds whose login screen must agree on the trade session key before it shows; not this one. */
	public static boolean isTradePacketRequired() {
		return false;
	}

	/** Builds whose login screen needs the fund accounts loaded first; not this one. */
	public static boolean isFundCacheRequired() {
		return false;
	}
}

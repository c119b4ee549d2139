package com.android.dazhihui.util;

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
}

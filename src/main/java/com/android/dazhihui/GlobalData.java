package com.android.dazhihui;

import android.text.TextUtils;

import com.android.dazhihui.data.cache.DatabaseManager;

/**
 * The server addresses a tester has set on the diagnostics screen, which take the place of the
 * configured ones: the dispatch server ("dispatch_address") and the trade server
 * ("max911_wt_address"), each stored as "host:port" or "ipv6/port", the trade one optionally
 * followed by an extra port. Also the account facts that screen shows.
 */
public class GlobalData {
	private static GlobalData instance;

	private int userLevel;
	private int accountType;

	public static synchronized GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	/** The parts of a stored address: host, port and any extra port; null when none is set. */
	private static String[] parts(String key) {
		String stored = DatabaseManager.getInstance().getString(key);
		if (TextUtils.isEmpty(stored)) {
			return null;
		}
		return stored.split(stored.contains("/") ? "/" : ":");
	}

	private static String part(String key, int index) {
		String[] parts = parts(key);
		return parts == null || parts.length <= index ? null : parts[index];
	}

	private static int port(String key) {
		String port = part(key, 1);
		try {
			return port == null ? 0 : Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDispatchAddress() {
		return part("dispatch_address", 0);
	}

	public int getDispatchPort() {
		return port("dispatch_address");
	}

	public String getTradeAddress() {
		return part("max911_wt_address", 0);
	}

	public int getTradePort() {
		return port("max911_wt_address");
	}

	public String getTradeExtraPort() {
		return part("max911_wt_address", 2);
	}

	public int getUserLevel() {
		return userLevel;
	}

	public int getAccountType() {
		return accountType;
	}
}

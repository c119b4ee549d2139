package com.android.dazhihui;

import com.android.dazhihui.ui.delegate.TradeManager;

/**
 * App-wide trade state of builds that trade straight after the phone is bound (AppConfig.isDirectTrade):
 * whether the stock side and the margin (futures) side count as logged in, and by which login type.
 */
public class AppState {
	private static AppState instance;

	private boolean tradeLogin;
	private int tradeType;
	private boolean marginLogin;
	private int marginType;

	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	/** The fields of the three-board order the query pages were last asked to act on; empty when none. */
	public java.util.Hashtable<String, String> getTradeParams() {
		return tradeParams;
	}

	private final java.util.Hashtable<String, String> tradeParams = new java.util.Hashtable<String, String>();

	/** The home page's function grid, by funid + funname, in the order of the home config. */
	private final java.util.LinkedHashMap<String, com.android.dazhihui.ui.model.stock.FunctionItemInfo> functionItems = new java.util.LinkedHashMap<>();

	public java.util.LinkedHashMap<String, com.android.dazhihui.ui.model.stock.FunctionItemInfo> getFunctionItems() {
		return functionItems;
	}

	public void clearFunctionItems() {
		functionItems.clear();
	}

	public void putFunctionItem(String key, com.android.dazhihui.ui.model.stock.FunctionItemInfo item) {
		functionItems.put(key, item);
	}

	public void setTradeLogin(boolean login) {
		this.tradeLogin = login;
	}

	public void setTradeType(int type) {
		this.tradeType = type;
	}

	public void setMarginLogin(boolean login) {
		this.marginLogin = login;
	}

	public void setMarginType(int type) {
		this.marginType = type;
	}

	/** Loads the trade side's settings for the customer: opens the trade session, which fills the account cache. */
	public void loadTradeConfig() {
		TradeManager.getInstance().checkFundLogin(new TradeManager.TradeCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
			}
		}, false);
	}

	/** The account the quote server knows the user by: the logged-in account's name, "" for a guest. */
	public String getAccountId() {
		String name = UserManager.getInstance().getUserName();
		return name == null ? "" : name;
	}

	/** 1 for a logged-in user, 0 for a guest. */
	public int getUserType() {
		return UserManager.getInstance().isLogin() ? 1 : 0;
	}

	/** The quote-side session token as text ("" before the server has handed one out). */
	public String getSessionId() {
		byte[] token = UserManager.getInstance().getSessionToken();
		return token == null ? "" : new String(token, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The key the push server knows this device by (the push token). */
	public String getAccountKey() {
		return TokenManager.getInstance().getToken();
	}

	public String getAccountCode() {
		return getAccountId();
	}

	/** The sub-account: none in this build. */
	public String getAccountSub() {
		return "";
	}

	/** The id of the push token: 0, the device has one token. */
	public int getTokenId() {
		return 0;
	}
}

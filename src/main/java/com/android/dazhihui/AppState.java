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
}

package com.android.dazhihui;

/**
 * The app user's account (the quote-side login, not the trade login): whether someone is logged
 * in and the rights the account has bought.
 */
public class UserManager {
	private static UserManager instance;

	private boolean loggedIn;
	/** The account's rights level; 0 for a free or absent account. */
	private int limitRight;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public boolean isLogin() {
		return loggedIn;
	}

	public int getLimitRight() {
		return limitRight;
	}
}

package com.android.dazhihui;

/**
 * The app user's account (the quote-side login, not the trade login): whether someone is logged
 * in, the rights the account has bought and its avatar picture.
 */
public class UserManager {
	private static UserManager instance;

	private boolean loggedIn;
	/** The account's rights level; 0 for a free or absent account. */
	private int limitRight;
	/** The avatar picture URL of the signed-in user, null when none. */
	private String userImgUrl;
	/** The logged-in account's name, null when nobody is logged in. */
	private String userName;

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

	public String getUserImgUrl() {
		return userImgUrl;
	}

	/** The token of the quote-side session: handed out in 3001 replies, sent back with each 3001 sub-request. */
	private byte[] sessionToken;

	/** The logged-in account's name, null when nobody is logged in. */
	public String getUserName() {
		return userName;
	}

	public byte[] getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(byte[] sessionToken) {
		this.sessionToken = sessionToken;
	}

	/** The phone bound to the account (bindAccount); null before one is bound. */
	private String boundPhone;

	public String getPhoneNumber() {
		return boundPhone;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/** Takes the phone just bound on the trade side (TradeSettings.mobileAccount) as the account's phone. */
	public void bindAccount() {
		com.android.dazhihui.data.cache.TradeSettings.getInstance();
		String[] bound = com.android.dazhihui.data.cache.TradeSettings.mobileAccount;
		this.boundPhone = bound != null && bound.length > 0 ? bound[0] : null;
	}
}

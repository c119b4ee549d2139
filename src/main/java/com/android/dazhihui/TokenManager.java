package com.android.dazhihui;

import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The token the account servers issued to this user, kept in the database (key "DZH_TOKEN") so it
 * survives a restart. Listeners (the push socket) hear when it changes.
 */
public class TokenManager {
	private static TokenManager instance;
	private final List<TokenListener> listeners = new ArrayList<TokenListener>();

	public interface TokenListener {
		void onTokenChanged(String token);
	}

	public static synchronized TokenManager getInstance() {
		if (instance == null) {
			instance = new TokenManager();
		}
		return instance;
	}

	/** The stored token, "" when none was issued. */
	public String getToken() {
		String token = DatabaseManager.getInstance().getString("DZH_TOKEN");
		return token == null ? "" : token;
	}

	/** Stores a newly issued token and tells the listeners. */
	public void setToken(String token) {
		DatabaseManager.getInstance().putString("DZH_TOKEN", token);
		for (TokenListener listener : new ArrayList<TokenListener>(listeners)) {
			listener.onTokenChanged(token);
		}
	}

	public void addTokenListener(TokenListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeTokenListener(TokenListener listener) {
		listeners.remove(listener);
	}
}

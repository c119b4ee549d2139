package com.android.dazhihui.data.cache;

import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Objects kept across starts: each is stored as JSON in DatabaseManager under "cache_" + key and
 * read back as the type asked for (null when nothing, or nothing readable, is stored).
 */
public class DataCache {
	private final Gson gson = new Gson();

	public <T> T get(String key, TypeToken<T> type) {
		String json = DatabaseManager.getInstance().getString("cache_" + key);
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, type.getType());
		} catch (RuntimeException e) {
			Functions.printException(e);
			return null;
		}
	}

	public void put(String key, Object value) {
		DatabaseManager.getInstance().putString("cache_" + key, gson.toJson(value));
	}
}

package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.event.DataChangeNotifier;
import com.android.dazhihui.ui.model.stock.RedPointVo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The red points the server currently shows, by id (a news tab's countid). Seeing a point removes
 * it; pages that draw points hear of changes through DataChangeNotifier.
 */
public class AdvCache {
	/** The kind of change: the red points of redPointMap changed. */
	public static final int REDPOINT_TYPE = 1;
	/** The kind of change: a page redrew its points (the id is the page's). */
	public static final int PAGE_REDPOINT_TYPE = 2;

	public static final Map<String, RedPointVo> redPointMap = new ConcurrentHashMap<>();

	private static AdvCache instance;

	public static synchronized AdvCache getInstance() {
		if (instance == null) {
			instance = new AdvCache();
		}
		return instance;
	}

	/** Tells the listeners that page pageId (10003: the news tabs) redrew its red points. */
	public void notifyRedPoint(int pageId) {
		DataChangeNotifier.notifyRedPointUpdate(String.valueOf(pageId), PAGE_REDPOINT_TYPE);
	}

	/** Remembers that the badge under key in slot (15: the market tabs) was seen. */
	public static void setViewed(int slot, String key) {
		com.android.dazhihui.data.cache.DatabaseManager.getInstance().putString(viewedKey(slot, key), "1");
	}

	/** Whether the badge under key in slot was seen. */
	public static boolean hasViewed(int slot, String key) {
		return "1".equals(com.android.dazhihui.data.cache.DatabaseManager.getInstance().getString(viewedKey(slot, key)));
	}

	private static String viewedKey(int slot, String key) {
		return "adv_viewed_" + slot + "_" + key;
	}
}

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
}

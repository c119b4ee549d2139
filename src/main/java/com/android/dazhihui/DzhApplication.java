package com.android.dazhihui;

import android.app.Application;

import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.push.PushService;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SanbanConfigManager;

/**
 * The application object: the process-wide context that the screens and managers reach.
 */
public class DzhApplication extends Application {
	private static DzhApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
		com.android.dazhihui.push.PushNotifier.getInstance().init(this);
	}

	public static DzhApplication getInstance() {
		return instance;
	}

	/** Runs once the user has passed the agreement gate. */
	public void initApp() {
		// The quote-server list (and the notice and upgrade offer) comes with the dispatch.
		DispatchManager.getInstance().setContext(this);
		DispatchManager.getInstance().requestDispatch();
		// The STAR / ChiNext / NEEQ menus and indices of the home page.
		SanbanConfigManager.getInstance().refresh();
		// The ad slots and their ads (the splash advert shown on return from the background).
		com.android.dazhihui.ui.advert.AdvertManager.getInstance().load();
		// The home banners: the home config's jpnews module (the home page takes them as they come).
		JpNewsCache.getInstance().load(this);
		// The push socket: chart indicators and big-order ticks.
		PushService.getInstance().start();
	}

	/** Leaves the program: every open screen is finished. */
	public void exitApp() {
		ActivityTracker.getInstance().finishAll();
	}

	/** Removes the notification with this id from the status bar. */
	public void cancelNotification(int id) {
		android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(id);
		}
	}

	/**
	 * Counts that a page (pageId) was shown (state 1) or left (state 2), in the statistics counts
	 * under "pageId_state".
	 */
	public void trackPageState(int pageId, int state) {
		Functions.statisticsCount(String.valueOf(state), pageId);
	}

	/** Counts that the page named page was shown (state 0) or hidden (state 1), under "page_state". */
	public void reportPageState(String page, int state) {
		Functions.statisticsCount(page + "_" + state, 0);
	}

	private final com.android.dazhihui.util.LogManager logManager = new com.android.dazhihui.util.LogManager();

	public com.android.dazhihui.util.LogManager getLogManager() {
		return logManager;
	}

	private com.android.dazhihui.data.cache.DataCache dataCache;

	/** Objects kept across starts (as JSON in DatabaseManager), such as the last market menu. */
	public synchronized com.android.dazhihui.data.cache.DataCache getDataCache() {
		if (dataCache == null) {
			dataCache = new com.android.dazhihui.data.cache.DataCache();
		}
		return dataCache;
	}
}

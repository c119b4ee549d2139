package com.android.dazhihui.ui.model.stock;

import java.util.Calendar;
import java.util.List;

/**
 * The market tabs' menu from the config server (AppConfig.getMarketJsonUrl()):
 * {"header": {"error": "0", "vs": "5"}, "data": {"indexdb": [ tabs ]}}. time is when it arrived
 * (set by the app, kept with the cached copy).
 */
public class MarketMenuVo {
	public Header header;
	public Data data;
	public long time;

	/** Whether the menu arrived today (by the phone's calendar). */
	public boolean isSameDay() {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	public static class Header {
		/** "0" when the server gave a menu. */
		public String error;
		/** The menu version; tab badges viewed are remembered per version. */
		public String vs;
	}

	public static class Data {
		public List<MenuItem> indexdb;
	}

	/**
	 * One tab. type "1" a native market page (id says which), "2" a web page (or a link opened
	 * when its link type is "0"), "3" a link opened outside the pager. menuflag "2" always shows a
	 * badge, "3" until the tab is viewed.
	 */
	public static class MenuItem {
		private String name;
		private String type;
		private int id;
		private int countid;
		private String menuflag;
		private String urlpath;
		private String urlspecificpath;

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getId() {
			return id;
		}

		public int getCountid() {
			return countid;
		}

		public String getMenuflag() {
			return menuflag;
		}

		public String getUrlPath() {
			return urlpath;
		}

		public String getUrlSpecificPath() {
			return urlspecificpath;
		}
	}
}

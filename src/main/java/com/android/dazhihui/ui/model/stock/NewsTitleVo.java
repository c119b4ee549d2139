package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tabs of the news menu config: one NewsTitleItem per tab, in order.
 */
public class NewsTitleVo {
	private List<NewsTitleItem> newstitle;

	public List<NewsTitleItem> getNewsTitleList() {
		return newstitle != null ? newstitle : new ArrayList<NewsTitleItem>();
	}

	/**
	 * A news tab: its name, its statistics id, its kind (navigationtype: 4/5 a link, 8/9 the
	 * personalized lists, 10 videos, others a news list) and its address.
	 */
	public static class NewsTitleItem {
		private String navigationname;
		private int navigationtype;
		private int countid;
		private String linkurl;

		public String getNavigationname() {
			return navigationname;
		}

		public int getNavigationtype() {
			return navigationtype;
		}

		public int getCountid() {
			return countid;
		}

		public String getLinkurl() {
			return linkurl;
		}
	}
}

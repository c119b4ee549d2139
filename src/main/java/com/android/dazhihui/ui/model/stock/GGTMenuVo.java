package com.android.dazhihui.ui.model.stock;

/**
 * The menu of the connect-market screen (MarketGGTScreen): one item per tab.
 */
public class GGTMenuVo {
	public static class MenuItem {
		/** The tab's name. */
		public String fname;
		/** The tab's market id as text ("207", "2314", "58", "59"); "0" for the AH tab. */
		public String urlPath;
		/** The statistics id counted when the tab is chosen; 0 counts nothing. */
		public int countid;
	}
}

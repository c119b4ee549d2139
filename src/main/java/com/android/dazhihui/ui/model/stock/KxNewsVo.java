package com.android.dazhihui.ui.model.stock;

/** A flash news item (快讯); its stocks are shown as pills (NewsStockView) that open the stock. */
public class KxNewsVo {
	/** A stock a news item names. */
	public static class NewsStock {
		public String code;
		public String name;
	}
}

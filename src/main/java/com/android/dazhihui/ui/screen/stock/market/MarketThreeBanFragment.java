/*
 * Same market id as MarketXinSanBanFragment; only the sort field differs.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：三板，按涨幅排序。 */
public class MarketThreeBanFragment extends MarketBaseFragment {
	public MarketThreeBanFragment() {
		super(MARKET_SANBAN, SORT_CHANGE);
	}
}

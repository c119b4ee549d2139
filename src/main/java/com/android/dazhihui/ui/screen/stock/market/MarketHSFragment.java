/*
 * Supplies MarketBaseFragment's market and sort ids; fieldFlag stays 0, prices only.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：沪深 A 股，按涨幅排序。 */
public class MarketHSFragment extends MarketBaseFragment {
	public MarketHSFragment() {
		super(MARKET_HS, SORT_CHANGE);
	}
}

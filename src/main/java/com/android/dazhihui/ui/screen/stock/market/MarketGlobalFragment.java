/*
 * Sets market and sort ids; MarketBaseFragment builds, sends and shows the ranking.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：全球指数，按涨幅排序。 */
public class MarketGlobalFragment extends MarketBaseFragment {
	public MarketGlobalFragment() {
		super(MARKET_GLOBAL, SORT_CHANGE);
	}
}

/*
 * Only chooses the market and sort field of MarketBaseFragment's 2955 request.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：指数，按成交额排序。 */
public class MarketIndexFragment extends MarketBaseFragment {
	public MarketIndexFragment() {
		super(MARKET_INDEX, SORT_AMOUNT);
	}
}

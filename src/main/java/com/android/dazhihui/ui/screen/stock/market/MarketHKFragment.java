/*
 * Fixes the 2955 market and sort ids that MarketBaseFragment requests with.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：港股，按涨幅排序。 */
public class MarketHKFragment extends MarketBaseFragment {
	public MarketHKFragment() {
		super(MARKET_HK, SORT_CHANGE);
	}
}

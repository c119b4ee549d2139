/*
 * Sets the base page's market and sort ids for its 2955 request.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：美股，按涨幅排序。 */
public class MarketUSFragment extends MarketBaseFragment {
	public MarketUSFragment() {
		super(MARKET_US, SORT_CHANGE);
	}
}

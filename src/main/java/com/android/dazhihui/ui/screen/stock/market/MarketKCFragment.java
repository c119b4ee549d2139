/*
 * Passes its market and sort ids to MarketBaseFragment, which does the rest.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：科创板，按涨幅排序。 */
public class MarketKCFragment extends MarketBaseFragment {
	public MarketKCFragment() {
		super(MARKET_KC, SORT_CHANGE);
	}
}

/*
 * Supplies market and sort ids; MarketBaseFragment requests the first 30 rows.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：更多：全部市场，按成交量排序。 */
public class MarketMoreFragment extends MarketBaseFragment {
	public MarketMoreFragment() {
		super(MARKET_ALL, SORT_VOLUME);
	}
}

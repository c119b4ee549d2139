/*
 * Passes the combined market id and change sort to MarketBaseFragment.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：港美（港股与美股），按涨幅排序。 */
public class MarketUSHKFragment extends MarketBaseFragment {
	public MarketUSHKFragment() {
		super(MARKET_USHK, SORT_CHANGE);
	}
}

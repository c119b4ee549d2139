/*
 * Same market as MarketHSFragment, but the request asks for the amount sort.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：综合：沪深 A 股，按成交额排序。 */
public class MarketHSPlateFragment extends MarketBaseFragment {
	public MarketHSPlateFragment() {
		super(MARKET_HS, SORT_AMOUNT);
	}
}

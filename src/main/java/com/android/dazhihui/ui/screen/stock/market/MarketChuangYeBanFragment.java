/*
 * Sets only the base page's marketId and sortId, which MarketBaseFragment writes into its 2955
 * request.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：创业板，按涨幅排序。 */
public class MarketChuangYeBanFragment extends MarketBaseFragment {
	public MarketChuangYeBanFragment() {
		super(MARKET_CYB, SORT_CHANGE);
	}
}

/*
 * Shares MarketThreeBanFragment's market id but asks for the volume sort.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：新三板，按成交量排序。 */
public class MarketXinSanBanFragment extends MarketBaseFragment {
	public MarketXinSanBanFragment() {
		super(MARKET_SANBAN, SORT_VOLUME);
	}
}

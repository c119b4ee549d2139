package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：板块，按涨幅排序。 */
public class MarketPlateFragment extends MarketBaseFragment {
	public MarketPlateFragment() {
		super(MARKET_PLATE, SORT_CHANGE);
	}
}

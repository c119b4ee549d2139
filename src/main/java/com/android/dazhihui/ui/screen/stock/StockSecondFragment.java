package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;

/**
 * A capital-flow page of the self-stock money screen (SelfStockMoneyParentFragment): the 沪深 A
 * shares ("market_vo" named 沪深A股) or the plates (行业板块, 概念板块) ranked by the day's net
 * capital inflow, each row showing it.
 */
public class StockSecondFragment extends MarketBaseFragment {
	public StockSecondFragment() {
		super(MARKET_HS, SORT_NET_INFLOW);
		fieldFlag = FIELDS_FLOW;
	}

	public static StockSecondFragment newInstance(Bundle args) {
		return withArguments(new StockSecondFragment(), args);
	}

	static <T extends StockSecondFragment> T withArguments(T fragment, Bundle args) {
		fragment.setArguments(args);
		MarketVo market = args != null ? (MarketVo) args.getParcelable("market_vo") : null;
		if (market != null && !"沪深A股".equals(market.getName())) {
			fragment.marketId = MARKET_PLATE;
		}
		return fragment;
	}
}

package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.model.stock.MarketVo;

/**
 * The option list of an underlying (extras BUNDLE_OPTION_TITLE, option_type, option_bs_type,
 * stock_vo): the list screen of the option market option_type names (20296 上证期权), as
 * MarketListScreenActivity shows a market.
 */
public class OptionListNewActivity extends MarketListScreenActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		getIntent().putExtra("market_vo", new MarketVo(getIntent().getStringExtra("BUNDLE_OPTION_TITLE"), false, false,
				getIntent().getIntExtra("option_type", 20296)));
		super.init(savedInstanceState);
	}
}

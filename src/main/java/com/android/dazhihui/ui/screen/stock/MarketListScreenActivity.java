package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The list screen of one market (extras "market_vo", and for a plate's stocks "bkStockCode",
 * "bkStockName"; "isThreeTrade" hides the child tabs): MarketListScreenMoreFragment, which reads
 * them from the screen's extras.
 */
public class MarketListScreenActivity extends BaseActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.market_list_screen);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.market_list_content, new MarketListScreenMoreFragment()).commit();
		}
	}
}

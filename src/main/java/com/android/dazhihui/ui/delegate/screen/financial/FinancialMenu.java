package com.android.dazhihui.ui.delegate.screen.financial;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Wealth-management products (理财产品) on the broker's page. */
public class FinancialMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.FinancialUrl), getString(R.string.TradeMenu_Financial));
		super.init(savedInstanceState);
	}
}

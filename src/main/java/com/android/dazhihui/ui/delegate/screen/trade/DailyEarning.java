package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The daily-earning cash product (日日盈) of a customer who has joined it on the broker's page. */
public class DailyEarning extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.DailyEarningUrl), getString(R.string.TradeMenu_DailyEarning));
		super.init(savedInstanceState);
	}
}

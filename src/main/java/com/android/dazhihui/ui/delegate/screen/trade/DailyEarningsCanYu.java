package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Joining the daily-earning cash product (日日盈) on the broker's page. */
public class DailyEarningsCanYu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.DailyEarningJoinUrl), getString(R.string.TradeMenu_DailyEarning));
		super.init(savedInstanceState);
	}
}

package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/** The daily-earning cash product (日日盈) of a customer who has joined it: its figures (12298) as a table. */
public class DailyEarning extends CashBaoQuirys {
	@Override
	protected void init(Bundle savedInstanceState) {
		getIntent().putExtra("id_Mark", 12298).putExtra("name_Mark", getString(R.string.TradeMenu_DailyEarning));
		super.init(savedInstanceState);
	}
}

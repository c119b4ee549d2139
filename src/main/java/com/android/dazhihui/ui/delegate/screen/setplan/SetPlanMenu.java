package com.android.dazhihui.ui.delegate.screen.setplan;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;

/** Regular investment plans (定投计划): the fund investment screen, at the customer's plans. */
public class SetPlanMenu extends FundAutoInvestmentMain {
	@Override
	public String getTitleText() {
		return getString(R.string.TradeMenu_SetPlan);
	}

	@Override
	public int getInitialTabIndex() {
		return 1;
	}
}

package com.android.dazhihui.ui.delegate.screen.setplan;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Regular investment plans (定投计划) on the broker's page. */
public class SetPlanMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.SetPlanUrl), getString(R.string.TradeMenu_SetPlan));
		super.init(savedInstanceState);
	}
}

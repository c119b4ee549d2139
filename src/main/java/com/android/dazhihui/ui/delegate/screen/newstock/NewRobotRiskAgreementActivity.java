package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The IPO robot's risk agreement (extra content) to sign before the robot is used on the broker's page. */
public class NewRobotRiskAgreementActivity extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.NewRobotAgreementUrl), getString(R.string.TradeMenu_NewRobot));
		super.init(savedInstanceState);
	}
}

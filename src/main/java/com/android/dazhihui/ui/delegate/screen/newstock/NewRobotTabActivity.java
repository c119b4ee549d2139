package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** The IPO robot (新股申购机器人): its orders and settings, once its agreement is signed on the broker's page. */
public class NewRobotTabActivity extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.NewRobotUrl), getString(R.string.TradeMenu_NewRobot));
		super.init(savedInstanceState);
	}
}

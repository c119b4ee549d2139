package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;

/** Opening the risk-alert board (extra type "riskopen") or the delisting board ("delistopen") on the broker's board-opening page. */
public class DelistOrRiskOpen extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		String type = getIntent().getStringExtra("type");
		setPage(AppConfig.getBoardOpenUrl() + "?type=" + type, getString("riskopen".equals(type) ? R.string.TradeMenu_RiskAlertBoardOpen : R.string.TradeMenu_DelistingBoardOpen));
		super.init(savedInstanceState);
	}
}

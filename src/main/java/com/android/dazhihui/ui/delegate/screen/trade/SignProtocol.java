package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;

/** Opening the risk-alert board (extra Protocol 1) or the delisting board (0): the board's agreement to sign, on the broker's board-opening page. */
public class SignProtocol extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		int protocol = getIntent().getIntExtra("Protocol", 0);
		setPage(AppConfig.getBoardOpenUrl() + "?protocol=" + protocol, getString(protocol == 1 ? R.string.TradeMenu_RiskAlertBoardOpen : R.string.TradeMenu_DelistingBoardOpen));
		super.init(savedInstanceState);
	}
}

package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.trade.TradeSignProtocolScreen;

/** Opening the 科创板 trading right (Protocol 2): its agreement to read and sign in TradeSignProtocolScreen. */
public class TechnologyAuthorityActivity extends TradeSignProtocolScreen {
	@Override
	protected void init(Bundle savedInstanceState) {
		getIntent().putExtra("Protocol", 2);
		super.init(savedInstanceState);
	}
}

package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

/** Opening the risk-alert board (extra type "riskopen") or the delisting board ("delistopen"): that right in TradeSignProtocolScreen. */
public class DelistOrRiskOpen extends TradeSignProtocolScreen {
	@Override
	protected void init(Bundle savedInstanceState) {
		getIntent().putExtra("Protocol", "riskopen".equals(getIntent().getStringExtra("type")) ? 1 : 0);
		super.init(savedInstanceState);
	}
}

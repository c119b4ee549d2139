package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Tender offers (要约收购): accepting or withdrawing an offer on the broker's page. */
public class TenderOfferMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.TenderOfferUrl), getString(R.string.TradeMenu_TenderOffer));
		super.init(savedInstanceState);
	}
}

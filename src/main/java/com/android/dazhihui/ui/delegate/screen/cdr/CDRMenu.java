package com.android.dazhihui.ui.delegate.screen.cdr;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** CDR trading (存托凭证): its agreement and orders on the broker's page. */
public class CDRMenu extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.CDRUrl), getString(R.string.TradeMenu_CDR));
		super.init(savedInstanceState);
	}
}

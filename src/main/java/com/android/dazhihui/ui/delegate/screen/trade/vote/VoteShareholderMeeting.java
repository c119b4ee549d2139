package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

/** Network voting at shareholder meetings (网络投票) on the broker's page. */
public class VoteShareholderMeeting extends BrowserActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setPage(getString(R.string.VoteUrl), getString(R.string.TradeMenu_VoteShareholderMeeting));
		super.init(savedInstanceState);
	}
}

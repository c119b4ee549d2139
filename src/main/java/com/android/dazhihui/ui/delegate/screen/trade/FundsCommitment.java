package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/** The customer's agreements to sign (12376) as a table, titled by the extra "title". */
public class FundsCommitment extends CashBaoQuirys {
    @Override
    public void readExtras(Bundle extras) {
        titleText = extras.getString("title");
        category = 12376;
    }
}

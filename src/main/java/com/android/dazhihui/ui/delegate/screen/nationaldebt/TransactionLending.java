package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

/** Lending through reverse repo (借出): the varieties one can lend in. */
public class TransactionLending extends NationalDebtTradingVariety {
    @Override
    protected void init(Bundle savedInstanceState) {
        title = "借出";
        super.init(savedInstanceState);
    }
}

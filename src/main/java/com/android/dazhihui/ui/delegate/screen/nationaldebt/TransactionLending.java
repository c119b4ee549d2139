package com.android.dazhihui.ui.delegate.screen.nationaldebt;

/** Lending through reverse repo (借出): the varieties one can lend in. */
public class TransactionLending extends NationalDebtTradingVariety {
    @Override
    protected String title() {
        return "借出";
    }
}

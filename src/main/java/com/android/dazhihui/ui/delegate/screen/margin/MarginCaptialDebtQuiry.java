package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;

/** 资产负债查询: the credit account's assets and debts (12132), as a query table. */
public class MarginCaptialDebtQuiry extends MarginQuery {

    @Override
    protected void init(Bundle savedInstanceState) {
        init(savedInstanceState, 12132, R.string.MarginMenuMain_ZCFZCX);
    }
}

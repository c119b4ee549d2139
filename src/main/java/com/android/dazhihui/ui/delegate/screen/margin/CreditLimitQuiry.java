package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;

/** 信用授信查询: the credit account's financing and lending limits and their use (12352), as a query table. */
public class CreditLimitQuiry extends MarginQuery {

    @Override
    protected void init(Bundle savedInstanceState) {
        init(savedInstanceState, 12352, R.string.MarginCommonQueryMenu_XYSXCX);
    }
}

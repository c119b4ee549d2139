package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;

/** 标的证券查询: the securities the account may buy on financing (12252), as a query table. */
public class MarginBdzqQuery extends MarginQuery {

    @Override
    protected void init(Bundle savedInstanceState) {
        init(savedInstanceState, 12252, R.string.MarginCommonQueryMenu_BDZQCX);
    }
}

package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 成交确认买入/卖出 ("screenId" 4/5; "name" the title; "scode", and from a quote "snum" and
 * "sPrice"): the third-board order page for the code, with the quote's price and quantity.
 */
public class OrderConfirmEntrust extends ThreeTradeFragmentActivity {
    @Override
    public void readExtras(Bundle extras) {
        super.readExtras(extras);
        titleText = extras.getString("name");
    }

    @Override
    public BaseFragment createFragment(int index) {
        BaseFragment page = super.createFragment(2);
        page.getArguments().putAll(extrasBundle);
        return page;
    }
}

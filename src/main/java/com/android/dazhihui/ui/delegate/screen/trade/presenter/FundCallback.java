/*
 * Adapts a FundView to the ParsedListener used by queryMarketValue, passing each parsed result to
 * onMarketValue.
 */
package com.android.dazhihui.ui.delegate.screen.trade.presenter;

import com.android.dazhihui.request.ParsedListener;
import com.android.dazhihui.ui.delegate.screen.trade.contract.FundContract;
import com.android.dazhihui.ui.model.trade.Bean12764;

/**
 * 市值详情查询（12764）的回调，将结果交给资金界面
 */
final class FundCallback implements ParsedListener {

    private final FundContract.FundView view;

    private FundCallback(FundContract.FundView view) {
        this.view = view;
    }

    static ParsedListener create(FundContract.FundView view) {
        return new FundCallback(view);
    }

    @Override
    public void onParsed(Object result) {
        // The cast requires a Bean12764 result; any other non-null type throws ClassCastException.
        view.onMarketValue((Bean12764) result);
    }
}

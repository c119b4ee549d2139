/*
 * Sends the fund query 11104 and the market-value query 12764 for the fund screen. queryFunds
 * keeps a busy flag with a timestamp, so overlapping calls are dropped. The flag is cleared by the
 * fourth configure callback or once 30 seconds have passed.
 */
package com.android.dazhihui.ui.delegate.screen.trade.presenter;

import com.android.dazhihui.request.impl.DataRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.FundContract;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;
import com.android.dazhihui.util.AppConfig;

/**
 * 资金界面请求的所有接口
 * 11104 查询资金&股份
 * 12764 查询市值详情
 */
public class FundPresenter extends FundContract.AbstractFundPresenter {
    //请求未结束时拦截重复调用，超过30秒后允许再次请求

    private boolean canRequest=true;
    /**
     * Time of the last request that was actually sent; it drives the 30-second override.
     */
    private long lastRequestTime=0;
    @Override
    public void queryFunds(boolean onlyRefresh) {
        // Example: a call at 0 s sets the lock and a call at 10 s returns. If nothing has cleared
        // the lock, a call at 31 s sees 31000 > 30000 and sends again.
        if (!canRequest && (System.currentTimeMillis() - lastRequestTime > 30000)) {
            canRequest=true;
        }
        if (!canRequest) {
            return ;
        }
        lastRequestTime=System.currentTimeMillis();
        canRequest=false;

        // Both non-success callbacks report a null bean, so onFundInfo must handle null. The
        // fourth callback frees the lock.
        addDisposable(new DataRequest.Builder<Bean11104_12132>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowToast(true)
                .setResponseClass(Bean11104_12132.class)
                .setRequestId(11104)
                .putParam("1028","0")
                .putParam("1234","1")
                .applyTo(builder -> {
                    // Param 6098 is added for every app code except 8682.
                    if (AppConfig.getAppCode() != 8682) {
                        builder.putParam("6098","1");
                    }
                })
                .configure((Bean11104_12132 b) -> model.onFundInfo(b, onlyRefresh)
                        , (result) -> model.onFundInfo(null, onlyRefresh),
                        (result) -> model.onFundInfo(null, onlyRefresh)
                        , () -> canRequest=true)
                .build()
        );

    }

    /**
     * Uses a ParsedListener instead of configure, and sets no loading, message or toast flags.
     */
    @Override
    public void queryMarketValue() {
        //12764
        addDisposable( DataRequest.newBuilder()
                .setModel(model)
                .setResponseClass(Bean12764.class)
                .setRequestId(12764)
                .putParam("1750","7")
                .putIntParam("2315",0)
                .setParsedListener(FundCallback.create(model))
                .build()
        );
    }

}

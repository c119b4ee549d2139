/*
 * Implements the trade contract by turning each call into a DataRequest and registering it with
 * addDisposable. Request ids are fixed for the query methods and are chosen from the action code
 * in submitOrder and submitEntrust. Each reply is parsed into the given bean class and handed to a
 * TradeView callback. Except in queryStockInfo, the second configure slot goes to a matching
 * params-ready callback and the third goes to onError.
 */
package com.android.dazhihui.ui.delegate.screen.trade.presenter;

import com.android.dazhihui.request.impl.DataRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.TradeContract;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import java.util.HashMap;

/**
 * 委托相关的所有接口
 * 11102 股票信息查询
 * 22028      查询
 */
public class EntrustPresenter extends TradeContract.AbstractTradePresenter {

    /**
     * This is the only method here with toasts on. It passes null for the three other callbacks,
     * so the view hears only a parsed 11102 reply.
     */
    @Override
    public void queryStockInfo(String stockCode,String stockType) {
        //11102
        addDisposable(new DataRequest.Builder<Bean11102>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowToast(true)
                .setResponseClass(Bean11102.class)
                .setRequestId(11102)
                .putParam("1003",stockCode)
                .putParam("1036",stockType)
                .configure(bean -> model.onStockInfo(bean), null, null, null)
                .build()
        );
    }

    /**
     * Runs without loading, message or toast, and its second callback goes to onParamsReady.
     */
    @Override
    public void submitOrder( int action, HashMap<String, String> params) {
        // The reply is parsed as Bean12124 whatever the action, so the 11110 and 12130 replies are
        // read into that class too.
        addDisposable(new DataRequest.Builder<Bean12124>()
                .setModel(model)
                .setLoading(false)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean12124.class)
                .putAllParams(params)
                .applyTo(builder -> {
                    // Maps action to request id: 0 gives 11110, 1 gives 12130, and 2 to 5 all give
                    // 12124. Any other value sets no id here. Example: action 4 fails the first
                    // two tests and matches the third, so 12124 is used.
                    if(action==0){
                        builder.setRequestId(11110);
                    }else if(action==1){
                        builder.setRequestId(12130);
                    }else if(action ==2 || action ==3 || action ==5 ||action ==4){
                        builder.setRequestId(12124);
                    }
                })
                .configure(bean -> model.onOrderList(bean), result -> model.onParamsReady(result),
                        result -> model.onError(), null)
                .build()
        );
    }

    /**
     * Sends 22028 with the caller's map; the reply goes to onHistoryInfo and the second callback
     * to onCancelReady.
     */
    @Override
    public void queryHoldings(HashMap<String, String> params) {
        //22028
        addDisposable(new DataRequest.Builder<Bean22028>()
                .setModel(model)
                .setLoading(false)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean22028.class)
                .setRequestId(22028)
                .putAllParams(params)
                .configure(bean -> model.onHistoryInfo(bean), result -> model.onCancelReady(result),
                        result -> model.onError(), null)
                .build()
        );
    }
    @Override
    public void submitEntrust( int action, boolean haveAccouint, HashMap<String, String>params) {
        addDisposable(new DataRequest.Builder<EntrustBean>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowDialog(false)
                .setResponseClass(EntrustBean.class)
                .putAllParams(params)
                .applyTo(
                        builder -> {
                            // Id table: actions 0 and 1 give 12230 with the flag set or 12134
                            // without; 2, 4 and 5 give 12232 or 12026; 3 always gives 12026.
                            // Example: action 5 with the flag false gives 12026, the same as
                            // action 3.
                            if(action==0 || action==1){
                                if (haveAccouint){
                                    builder.setRequestId(12230);
                                }else{
                                    builder.setRequestId(12134);
                                }
                            }else if(action ==2 || action ==5 ||action ==4){
                                if (haveAccouint){
                                    builder.setRequestId(12232);
                                }else{
                                    builder.setRequestId(12026);
                                }
                            }else if(action ==3){
                                builder.setRequestId(12026);
                            }
                            // Runs for every action after the id is chosen, attaching the caller's
                            // params map as the request's extra data.
                            builder.setExtraData(params);
                        }
                )
                .configure(bean -> model.onEntrustResult(bean), result -> model.onEntrustParamsReady(result),
                        result -> model.onError(), null)
                .build()
        );
    }

    /**
     * Shows loading; a parsed 12124 reply goes to onOrderCancelled and the second callback to
     * onDetailParamsReady.
     */
    @Override
    public void queryOrders(HashMap<String, String> params) {
        //12124
        addDisposable(new DataRequest.Builder<Bean12124>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean12124.class)
                .setRequestId(12124)
                .putAllParams(params)
                .configure(bean -> model.onOrderCancelled(bean), result -> model.onDetailParamsReady(result),
                        result -> model.onError(), null)
                .build()
        );
    }

    /**
     * Sends 12154 with the caller's map; the deal list goes to onDealList and the second callback
     * to onHistoryParamsReady.
     */
    @Override
    public void queryDeals(HashMap<String, String> params) {
        //12154
        addDisposable(new DataRequest.Builder<Bean12154>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean12154.class)
                .setRequestId(12154)
                .putAllParams(params)
                .configure( bean -> model.onDealList(bean), result -> model.onHistoryParamsReady(result),
                        result -> model.onError(), null)
                .build()
        );
    }
}

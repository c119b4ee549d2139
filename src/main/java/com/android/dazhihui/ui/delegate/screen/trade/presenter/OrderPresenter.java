/*
 * Turns order-screen actions into DataRequests: stock lookup 11102, buy 11110, maximum-volume
 * queries 11146, history 22028, second entrust 22010, and entrusts whose id is the caller's
 * action. Each builder sets the reply class and parameters and hands the parsed bean to an
 * OrderView callback. The second configure callback goes to a matching ready method; the third and
 * fourth are always null. sendOrder builds its parameters either wholly from an extraParams map or
 * from its individual arguments.
 */
package com.android.dazhihui.ui.delegate.screen.trade.presenter;

import android.text.TextUtils;

import com.android.dazhihui.request.impl.DataRequest;
import com.android.dazhihui.ui.delegate.screen.trade.contract.OrderContract;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.HashMap;

public class OrderPresenter extends OrderContract.AbstractOrderPresenter {

    /**
     * Puts the first argument under 1003 and the second under 1036; only the success callback is
     * set.
     */
    @Override
    public void queryStock(String stockCode,String market) {
        //11102
        addDisposable(new DataRequest.Builder<Bean11102>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean11102.class)
                .setRequestId(11102)
                .putParam("1003",stockCode)//第一个参数是股票代码
                .putParam("1036",market)//第二个参数是市场类型
                .configure(bean -> model.onStockInfo(bean), null, null, null)
                .build()
        );
    }



    /**
     * Arguments go out by position: number 1021, market 1019, accountType 1003, price 1036,
     * stockType 1041, stockCode 1213. 1078 and 1247 are fixed at 0.
     */
    @Override
    public void buyStock(String number,String market,String accountType,String price,String stockType,String stockCode) {
        //11110
        addDisposable(new DataRequest.Builder<Bean11110>()
                .setModel(model)
                .setLoading(false)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean11110.class)
                .setRequestId(11110)
                .putParam("1021",number)
                .putParam("1019",market)
                .putParam("1003",accountType)
                .putParam("1036",price)
                .putParam("1041",stockType)
                .putParam("1213",stockCode)
                .putParam("1078","0")
                .putParam("1247","0")
                .applyTo(builder -> {
                        if (stockCode !=null){
                            builder.putParam("1213",stockCode);
                        }
                })
                .configure(bean -> model.onBuyResult(bean), result -> model.onRequestReady(result), null, null)
                .build()
        );
    }

    /**
     * Uses the same request id as queryAvailable, but puts the two arguments under 1019 and 1036
     * with fixed 1206 and 1277. Its reply goes to onAvailableInfo.
     */
    @Override
    public void queryMaxVolume(String market, String accounType) {
        //11146
        addDisposable(new DataRequest.Builder<Bean11146_12130>()
                .setModel(model)
                .setLoading(false)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean11146_12130.class)
                .setRequestId(11146)
                .putParam("1019",market)
                .putParam("1036",accounType)
                .putParam("1206","0")
                .putParam("1277","1")
                .configure(bean -> model.onAvailableInfo(bean), result -> model.onRequestReady(result), null, null)
                .build()
        );
    }

    /**
     * The first argument goes under 1021 and the second under 1036. 1026 is fixed at 1, and 9006
     * and 2315 are sent empty.
     */
    @Override
    public void queryHistory(String action, String price) {
        //22028
        addDisposable(new DataRequest.Builder<Bean22028>()
                .setModel(model)
                .setLoading(false)
                .setShowMsg(false)
                .setShowToast(false)
                .setResponseClass(Bean22028.class)
                .setRequestId(22028)
                .putParam("1021",action)
                .putParam("1036",price)
                .putParam("1026","1")
                .putParam("9006","")
                .putParam("2315","")
                .configure(bean -> model.onHistoryDetail(bean), result -> model.onCancelReady(result), null, null)
                .build()
        );
    }


    /**
     * action is used unchanged as the request id. Both branches show loading and messages, parse
     * an EntrustBean into onEntrustDone, and report the second callback to onEntrustParamsReady.
     */
    @Override
    public void sendOrder(int action, String priceType,String accountType,String stockCode,String stocckName,String price,String number, String prompt, String bailType,  String blanceType, String bFastTrade, Object extraParams) {
        // A non-null extraParams means the individual order arguments are ignored; the map alone
        // supplies the fields, plus 1396 and 1515.
        if (extraParams != null) {
            addDisposable(new DataRequest.Builder<EntrustBean>()
                    .setModel(model)
                    .setLoading(true)
                    .setShowMsg(true)
                    .setShowDialog(false)
                    .setResponseClass(EntrustBean.class)
                    .setRequestId(action)
                    .applyTo(builder -> {
                        // extraParams must be a HashMap at runtime, or this cast throws
                        // ClassCastException.
                        builder.replaceParams((HashMap<String, String>) extraParams);
                        // A null bFastTrade is sent as 0.
                        builder.putParam("1396", bFastTrade == null ? "0" : bFastTrade);
                        // App code 8677 sends 1515 empty; any other app sends 1 in this branch and
                        // 0 in the other.
                        builder.putParam("1515", AppConfig.getAppCode() == 8677 ? "" : "1");
                        // Called after every put, so the extra data taken from getParams includes
                        // 1396 and 1515.
                        builder.setExtraData(builder.getParams());
                    })
                    .configure(bean -> model.onEntrustDone(bean), result -> model.onEntrustParamsReady(result), null, null)
                    .build()
            );
        }else{
            // Builds from the individual arguments: priceType 1026, accountType 1021, stockCode
            // 1019, stocckName 1003, price 1036, number 1040, with 1029 fixed at 1.
            addDisposable(new DataRequest.Builder<EntrustBean>()
                    .setModel(model)
                    .setLoading(true)
                    .setShowMsg(true)
                    .setShowDialog(false)
                    .setResponseClass(EntrustBean.class)
                    .setRequestId(action)
                    .putParam("1026", priceType)
                    .putParam("1021", accountType)
                    .putParam("1019", stockCode)
                    .putParam("1003", stocckName)
                    .putParam("1036", price)
                    .putParam("1040", number)
                    .putParam("1029", "1")
                    .applyTo(builder -> {
                        // For 12014, bailType goes under 1213 and prompt goes under 1041 only when
                        // non-empty. For any other action, prompt is put under 1041 without the
                        // empty check.
                        if (action==12014){
                            builder.putParam("1213", bailType);
                            if (!TextUtils.isEmpty(prompt)){
                                builder.putParam("1041", prompt);
                            }
                        }else {
                            builder.putParam("1041", prompt);
                        }

                        // 6225 is sent only when blanceType is non-null.
                        if (blanceType !=null){
                            builder .putParam("6225", blanceType);
                        }
                        if (extraParams!=null){
                            builder.replaceParams((HashMap<String, String>) extraParams);
                        }
                        // Unlike the extraParams branch, 1396 is always 1 here regardless of
                        // bFastTrade.
                        builder.putParam("1396", "1");
                        builder.putParam("1515", AppConfig.getAppCode() == 8677 ? "" : "0");
                        builder.setExtraData(builder.getParams());
                    })
                    .configure(bean -> model.onEntrustDone(bean), result -> model.onEntrustParamsReady(result), null, null)
                    .build()
            );
        }

    }


    /**
     * Sends 11146 with 1019, 1036, 1206 and 1277 all empty. Loading follows the argument, toasts
     * are on, and the second callback calls onLoadComplete.
     */
    @Override
    public void queryAvailable(boolean loading) {
        //11146
        addDisposable(new DataRequest.Builder<Bean11146_12130>()
                .setModel(model)
                .setLoading(loading)
                .setShowMsg(false)
                .setShowToast(true)
                .setResponseClass(Bean11146_12130.class)
                .setRequestId(11146)
                .putParam("1019", "")
                .putParam("1036", "")
                .putParam("1206", "")
                .putParam("1277", "")
                .configure(bean -> model.onAvailableLoaded(bean), result -> model.onLoadComplete(), null, null)
                .build()
        );
    }

    /**
     * The EntrustBean argument must be non-null, since its getters are read directly. Its 1864 and
     * 1800 values pass through Functions.toSafeString, and formStruct goes under 1026.
     */
    @Override
    public void confirmEntrust(String formStruct, EntrustBean stockCode) {
        //22010
        addDisposable(new DataRequest.Builder<Bean22010>()
                .setModel(model)
                .setLoading(true)
                .setShowMsg(true)
                .setShowDialog(false)
                .setResponseClass(Bean22010.class)
                .setRequestId(22010)
                .putParam("1026",formStruct)
                .putParam("1864", Functions.toSafeString(stockCode.getStr1864()))
                .putParam("1800",Functions.toSafeString(stockCode.getStr1800()))
                .putParam("9006", "")
                .putParam("2315", "0")
                .applyTo(builder -> {
                    // Attaches the EntrustBean itself, not the params, as extra data.
                    builder.setExtraData(stockCode);
                })
                .configure(bean -> model.onEntrustDetail(bean), result -> model.onDetailParamsReady(result), null, null)
                .build()
        );
    }

 
}

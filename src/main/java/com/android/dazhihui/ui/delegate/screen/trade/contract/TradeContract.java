package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.mvp.presenter.BasePresenter;
import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

import java.util.HashMap;

/**
 * 交易契约接口，定义交易相关的MVP模式契约。
 * 接口结构：
 * 1. {@link TradeView}：View接口，定义交易界面的展示方法。
 * 2. {@link AbstractTradePresenter}：抽象Presenter类，定义交易业务相关的操作。
 */
public interface TradeContract {
    /**
     * 交易界面View接口，定义交易相关数据的展示方法。
     */
    interface TradeView extends BaseModel {
        /**
         * 下单请求的结果回调。
         *
         * @param config 请求结果
         */
        void onParamsReady(ResponseResult config);
        /**
         * 股票信息返回回调。
         *
         * @param bean11102 股票信息实体
         */
        void onStockInfo(Bean11102 bean11102);
        /**
         * 订单列表返回回调。
         *
         * @param bean12124 订单列表实体
         */
        void onOrderList(Bean12124 bean12124);
        /**
         * 成交列表返回回调。
         *
         * @param bean12154 成交列表实体
         */
        void onDealList(Bean12154 bean12154);
        /**
         * 历史委托返回回调。
         *
         * @param bean22028 历史委托实体
         */
        void onHistoryInfo(Bean22028 bean22028);
        /**
         * 委托结果返回回调。
         *
         * @param bean 委托结果实体
         */
        void onEntrustResult(EntrustBean bean);
        /**
         * 历史委托请求的结果回调。
         *
         * @param config 请求结果
         */
        void onCancelReady(ResponseResult config);
        /**
         * 订单查询结果回调。
         *
         * @param bean12124 订单实体
         */
        void onOrderCancelled(Bean12124 bean12124);
        /**
         * 委托请求的结果回调。
         *
         * @param config 请求结果
         */
        void onEntrustParamsReady(ResponseResult config);
        /**
         * 订单查询请求的结果回调。
         *
         * @param config 请求结果
         */
        void onDetailParamsReady(ResponseResult config);
        /**
         * 成交查询请求的结果回调。
         *
         * @param config 请求结果
         */
        void onHistoryParamsReady(ResponseResult config);
        /**
         * 请求错误回调。
         */
        void onError();
    }

    /**
     * 交易Presenter抽象类，定义交易业务相关的操作方法。
     */
    abstract class AbstractTradePresenter extends BasePresenter<TradeView> {
        /**
         * 提交委托下单。
         *
         * @param which 业务类型
         * @param params 委托参数
         */
        public abstract void submitOrder(int which, HashMap<String,String> params);
        /**
         * 提交委托。
         *
         * @param which 业务类型
         * @param flag 标志位
         * @param params 委托参数
         */
        public abstract void submitEntrust(int which,boolean flag, HashMap<String,String> params);
        /**
         * 查询股票信息。
         *
         * @param code 股票代码
         * @param marketType 市场类型
         */
        public abstract void queryStockInfo(String code,String marketType);
        /**
         * 查询历史委托。
         *
         * @param params 查询参数
         */
        public abstract void queryHoldings(HashMap<String,String> params);
        /**
         * 查询订单列表。
         *
         * @param params 查询参数
         */
        public abstract void queryOrders(HashMap<String,String> params);
        /**
         * 查询成交列表。
         *
         * @param params 查询参数
         */
        public abstract void queryDeals(HashMap<String,String> params);
    }
}

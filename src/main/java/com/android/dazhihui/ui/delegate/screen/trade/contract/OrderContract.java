/*
 * Pairs order-screen requests with their result callbacks. A caller invokes an
 * AbstractOrderPresenter method, the implementation sends one request through its model, and the
 * reply arrives at an OrderView method. The presenter is typed to OrderView, so its model is the
 * view it reports to.
 */
package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.mvp.presenter.BasePresenter;
import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;

/**
 * 需要传递的参数:
 * 11102 股票信息请求
 * 11110 买入结果请求  [normal, noLoading, noShowMsg]
 * 11146 查询最大买入
 * 22010 二次委托
 * 22028 历史委托详情
 */
public interface OrderContract {

    /**
     * OrderPresenter uses sendOrder's action directly as the request id. When extraParams is
     * non-null, it builds the request from that map instead of from the individual fields.
     */
    abstract class AbstractOrderPresenter extends BasePresenter<OrderView> {
        /**
         * 发送交易委托类
         * action 为请求号
         */
        public abstract  void sendOrder( int action , String market ,String accountType, String stockCode,String stockName, String category,
                                         String number, String price,String superId ,String xinTuoPrice, String prompt,  Object extraParams );
        /**二次委托*/
        public abstract  void confirmEntrust(String superId, EntrustBean entrustBean);

        /**
         * * 11102 股票信息请求
         */
        public abstract  void queryStock(String accountType,String stockCode);

  

        /**
         * 11110 买入
         *  normal, noLoading, noShowMsg
         */
        public abstract  void  buyStock(String accountType,String market,String stockCode,String stockName,String category,String price);


        /**
         * 11146 查询最大买入
         */
        public abstract  void  queryAvailable( boolean loading );
        /**查询最大买卖*/
        public abstract  void queryMaxVolume(String accountType,String stockCode);
        /**历史委托查询*/
        public abstract  void  queryHistory(String action,String stockType);
    }

    interface OrderView extends BaseModel {

        /**请求完成*/
        void onLoadComplete();
        /**股票信息回调*/
        void onStockInfo(Bean11102 bean);
        /**下单回调*/
        void onBuyResult(Bean11110 bean);

        /**
         * 查询最大买卖
         * */
        void onAvailableInfo(Bean11146_12130 bean);
        /**二次委托回调*/
        void onEntrustDetail(Bean22010 bean);
        /**历史委托回调*/
        void onHistoryDetail(Bean22028 bean);
        /**委托单返回*/
        void onEntrustDone(EntrustBean bean);

        /**
         * OrderPresenter routes the second configure callback of both buyStock (11110) and
         * queryMaxVolume (11146) here.
         */
        void onRequestReady(ResponseResult config);

        /**
         * Receives the 11146 reply of queryAvailable, while onAvailableInfo receives the reply of
         * queryMaxVolume.
         */
        void onAvailableLoaded(Bean11146_12130 bean);

        /**
         * In OrderPresenter, only queryHistory's 22028 request reports here.
         */
        void onCancelReady(ResponseResult config);

        /**
         * Both branches of sendOrder report here.
         */
        void onEntrustParamsReady(ResponseResult config);
        /**详情*/
        void onDetailParamsReady(ResponseResult config);

    }
}

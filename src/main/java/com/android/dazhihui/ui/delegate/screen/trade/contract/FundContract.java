/*
 * Declares the fund screen's contract. FundPresenter sends the 11104 fund query and the 12764
 * market-value query, and the results come back through FundView's onFundInfo and onMarketValue.
 */
package com.android.dazhihui.ui.delegate.screen.trade.contract;

import com.android.dazhihui.mvp.presenter.BasePresenter;
import com.android.dazhihui.base.view.BaseModel;
import com.android.dazhihui.ui.model.trade.Bean11104_12132;
import com.android.dazhihui.ui.model.trade.Bean12764;

public interface FundContract {
    /**资金界面需要传递的参数
     * 11104 查询资金&股份
     * 12764 查询市值详情
     */

    interface FundView extends BaseModel {

        /***查询资金资产回调*/
        void onFundInfo(Bean11104_12132 info, boolean all);

        /**查询市值详情回调*/
        void onMarketValue(Bean12764 info);
    }

    /**
     * The boolean given to queryFunds is passed back unchanged as the second argument of
     * onFundInfo.
     */
    abstract class AbstractFundPresenter extends BasePresenter<FundView> {

        /**请求资金列表*/
        public abstract  void queryFunds(boolean onlyRefresh);
        /**请求市值详情*/
        public abstract  void  queryMarketValue();
    }
}

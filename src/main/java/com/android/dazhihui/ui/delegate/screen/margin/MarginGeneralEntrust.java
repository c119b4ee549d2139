package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.response.ResponseResult;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.trade.contract.TradeContract;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.GeneralEntrust;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.EntrustPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.presenter.OrderPresenter;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean12154;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.screen.FontSizeMode;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.HashMap;

/**
 * The order form of a credit (margin) account's buy and sell tabs (TradeEntrustMain with trade
 * type 1): the stock order form, whose maximum queries and orders go to the credit account's
 * functions through EntrustPresenter by the order's kind (argument "kind", else the tab's "type"):
 * 0/1 collateral buy and sell (11110, 12130; 12134), 2 融资买入, 3 融券卖出, 4 卖券还款, 5 买券还券 (12124;
 * 12026). Under the quantity it shows the figure the kind needs: 可融资金额, 可融券数量, the financing to
 * repay or the shares to return. A repayment-contract query (hk_type 1) leaves the picked contract
 * here for the repayment order: its contract and serial numbers, the amount to repay and the stock code
 * (repayStockCode; the form's own stockCode is the code typed).
 */
public class MarginGeneralEntrust extends GeneralEntrust implements TradeContract.TradeView {
    public static String contractNum;
    public static String serialNum;
    public static String repayAmount;
    public static String repayStockCode;
    private static final int[] LABELS = {R.string.MarginMenuCommon_Buy, R.string.MarginMenuCommon_Sell, R.string.MarginMenuCommon_RZBuy,
            R.string.MarginMenuCommon_RQSell, R.string.MarginMenuMain_MQHK, R.string.MarginMenuMain_MQHQ};

    private int kind;
    private final EntrustPresenter credit = new EntrustPresenter();
    private TextView figure;

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle args = getArguments();
        kind = args == null ? 0 : args.getInt("kind", args.getInt("type", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        credit.setModel(this);
        presenter = new CreditOrders();
        presenter.setModel(this);
        View available = view.findViewById(AppConfig.getInstance().getFontSizeMode() == FontSizeMode.LARGE ? R.id.tv_ava_num_large : R.id.tv_ava_num);
        figure = new TextView(getActivity());
        ViewGroup parent = (ViewGroup) available.getParent();
        parent.addView(figure, parent.indexOfChild(available) + 1);
        if (kind >= 2) {
            ((Button) view.findViewById(R.id.btn_entrust)).setText(LABELS[kind]);
            ((Button) view.findViewById(R.id.btn_entrust_large)).setText(LABELS[kind]);
        }
        return view;
    }

    @Override
    protected String confirmTitle() {
        return kind >= 2 ? "您确认" + getString(LABELS[kind]) + "吗？" : super.confirmTitle();
    }

    private boolean buys() {
        return kind == 0 || kind == 2 || kind == 5;
    }

    /** The request's fields: 1026 the kind, the shareholder account, the code and the price. */
    private HashMap<String, String> fields(String market, String account, String code, String price) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("1026", String.valueOf(kind));
        fields.put("1021", Functions.toSafeString(market));
        fields.put("1019", Functions.toSafeString(account));
        fields.put("1036", Functions.toSafeString(code));
        fields.put("1041", Functions.toSafeString(price));
        return fields;
    }

    /** The form's maximum queries and limit orders, sent as the credit account's (EntrustPresenter); market orders stay 12014. */
    private class CreditOrders extends OrderPresenter {
        @Override
        public void buyStock(String market, String account, String board, String code, String price, String orderType) {
            credit.submitOrder(kind, fields(market, account, code, price));
        }

        @Override
        public void queryMaxVolume(String account, String code) {
            credit.submitOrder(kind, fields(null, account, code, null));
        }

        @Override
        public void sendOrder(int action, String direction, String market, String account, String board, String code,
                String count, String price, String orderType, String tip, String fast, Object extra) {
            if (action == 12014) {
                super.sendOrder(action, direction, market, account, board, code, count, price, orderType, tip, fast, extra);
                return;
            }
            HashMap<String, String> fields = fields(market, account, code, price);
            if (extra != null) {
                fields = (HashMap<String, String>) extra;
            } else {
                fields.put("1003", Functions.toSafeString(board));
                fields.put("1040", count);
                fields.put("1029", "1");
            }
            credit.submitEntrust(kind, false, fields);
        }
    }

    /** The most the order may take (1462, of 11110/12130 1061) as the form's maximum, with the kind's figure. */
    @Override
    public void onOrderList(Bean12124 bean) {
        TradeResult reply = bean.getDataHolder();
        String most = TextUtils.isEmpty(bean.getStr1462()) ? bean.getStr1061() : bean.getStr1462();
        if (buys()) {
            Bean11110 max = new Bean11110();
            max.setStr1061(most);
            onBuyResult(max);
        } else {
            Bean11146_12130 max = new Bean11146_12130();
            max.setStr1061(most);
            max.setStr6001(reply.getString(0, "6001"));
            max.setStr6208(reply.getString(0, "6208"));
            onAvailableInfo(max);
        }
        String[][] figures = {{}, {}, {"可融资金额", "6170", ""}, {"可融券数量", "1462", "股"}, {"应还融资负债", "1463", ""}, {"应还数量", "1469", "股"}};
        figure.setText(kind < 2 ? "" : figures[kind][0] + " " + Functions.toSafeString(reply.getString(0, figures[kind][1])) + figures[kind][2]);
    }

    /** A maximum query without an answer row (nothing held) or refused. */
    @Override
    public void onParamsReady(ResponseResult result) {
        figure.setText("");
        onRequestReady(result);
    }

    @Override
    public void onEntrustResult(EntrustBean bean) {
        onEntrustDone(bean);
    }

    @Override
    public void onDealList(Bean12154 bean) {
    }

    @Override
    public void onHistoryInfo(Bean22028 bean) {
    }

    @Override
    public void onOrderCancelled(Bean12124 bean) {
    }

    @Override
    public void onHistoryParamsReady(ResponseResult result) {
    }

    @Override
    public void onError() {
    }
}

package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.GeneralEntrust;

/**
 * The order form of a credit (margin) account's buy and sell tabs (TradeEntrustMain with trade
 * type 1): the stock order form, sent from the credit account the login opened. A
 * repayment-contract query (hk_type 1) leaves the picked contract here for the repayment order:
 * its contract and serial numbers, the amount to repay and the stock code (repayStockCode; the form's own
 * stockCode is the code typed).
 */
public class MarginGeneralEntrust extends GeneralEntrust {
    public static String contractNum;
    public static String serialNum;
    public static String repayAmount;
    public static String repayStockCode;
}

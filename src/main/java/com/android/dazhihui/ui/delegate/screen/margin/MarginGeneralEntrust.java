package com.android.dazhihui.ui.delegate.screen.margin;

/**
 * The credit account's order form. A repayment-contract query (hk_type 1) leaves the picked
 * contract here for the repayment order: its contract and serial numbers, the amount to repay
 * and the stock code.
 */
public class MarginGeneralEntrust {
    public static String contractNum;
    public static String serialNum;
    public static String repayAmount;
    public static String stockCode;
}

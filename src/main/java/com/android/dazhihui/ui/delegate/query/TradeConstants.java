package com.android.dazhihui.ui.delegate.query;

/** Ids of the customer logged in: customer id (9030 / 1016) and fund account (9032). */
public class TradeConstants {
    public static String custId;
    public static String fundId;
    /** The investment term of the customer's risk assessment; null while none is known. */
    public static String investTerm;
}

package com.android.dazhihui.ui.delegate.query;

/** Ids of the customer logged in: customer id (9030 / 1016) and fund account (9032). */
public class TradeConstants {
    public static String custId;
    public static String fundId;
    /** The logged-in customer's name (13002's 1208); "" before a login. */
    public static String userName = "";
    /** The branch (1003) of the customer logged in; null when the login reply names none. */
    public static String branchNo;
    /** The investment term of the customer's risk assessment; null while none is known. */
    public static String investTerm;
    /** The customer's credit (margin) account, as the customer lookup (13118) names it; empty while none, so no margin switch. */
    public static String creditAccount;
    /** The DZHSPECIAL parameter channel 8628's service centre link carries for the logged-in customer. */
    public static String specialParam = "DZHSPECIAL=274";
    /** The trade-account flag (TradeManager.getInt) that shows the convertible-bond tab's red dot: 1 shown. */
    public static final String BOND_BADGE_KEY = "bond_badge";
    /** Sent as 1030 with the account-diagnosis query: asks the server for the diagnosis flag. */
    public static final String diagnosisParam = "diagnosis";
}

package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * What the trade server asks of the customer after a login (22036): the steps the trade menus
 * walk through with LoginFlow, one row each {1292 text parts split by \u0002, 1799 step type}.
 */
public class TradeLoginInfoScreen {
    /** The steps of the last login; null before the menu has asked for them. */
    public static String[][] loginInfo;
    /** A notice that came with the login, shown before the steps; null for none. */
    public static String loginName;
    /** Steps of type "2" (a second confirmation) stay until the customer has given it. */
    public static boolean requireLoginSecondStep;

    public static boolean hasLoginInfo() {
        return loginInfo != null && loginInfo.length > 0;
    }
}

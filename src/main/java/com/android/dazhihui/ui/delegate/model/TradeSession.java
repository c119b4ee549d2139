package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.query.AccountInfo;

/** State of the current trade login that the login screens read and reset. */
public class TradeSession {
    /** 0 normal account, 1 credit account (entrust mode of the last login). */
    public static int accountMode;
    /** The shareholder accounts of the last login as a JSON array [{"market":..,"account":..}]. */
    public static String fundsJson;
    /** Set once the server has granted the account diagnosis (AccountDiagnosisMainScreen asks until then). */
    public static boolean diagnosisVerified;
    /** The customer code of the account last logged in; "" before a login. */
    public static String getCustomerCode() {
        AccountInfo account = com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount();
        return account == null || account.getAccount() == null ? "" : account.getAccount();
    }

    /** Before a new login attempt: the earlier login no longer counts. */
    public static void resetLogin() {
        TradeManager.setLoggedIn(false);
        fundsJson = null;
        // the next login brings its own post-login steps
        com.android.dazhihui.util.LoginFlow.currentStep = -1;
        com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen.loginInfo = null;
    }

    /** Forgets the login and the phone binding, so the user binds the phone again. */
    public static void clearLogin() {
        resetLogin();
        TradeManager.setResult(null);
        TradeSettings settings = TradeSettings.getInstance();
        TradeSettings.mobileAccount = null;
        settings.save(TradeSettings.MOBILE_ACCOUNT);
    }

    /** The entrust mode (0 normal, 1 credit) the coming login is for. */
    public static void setEntrustMode(android.content.Context context, int mode) {
        accountMode = mode;
    }
}

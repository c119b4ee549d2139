package com.android.dazhihui.ui.router;

import android.os.Bundle;

import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.ui.delegate.query.TradeConstants;

/**
 * Carries the trade flow's state between screens: the bundle of arguments for the next login
 * screen, the customer found for the bound phone (13118), and who waits for the trade session.
 */
public class BusinessRouter {
    private static BusinessRouter instance;

    private Bundle bundle;
    private SessionListener sessionListener;
    private String fundCustId;
    private String custNo;
    private String session;
    private String orderTime;
    private String orderTime2;

    /** Told when the trade session (SessionManager.init) is ready or failed. */
    public interface SessionListener {
        void onSessionReady();

        void onSessionError();
    }

    public static synchronized BusinessRouter getInstance() {
        if (instance == null) {
            instance = new BusinessRouter();
        }
        return instance;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The next login screen starts with an empty account field (a re-login with another account). */
    public void setClearAccount(boolean clear) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("clearaccount", clear);
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    /** The bound phone number, null before binding. */
    public String getMobile() {
        String[] mobile = TradeSettings.mobileAccount;
        return mobile != null && mobile.length > 0 && mobile[0].length() > 0 ? mobile[0] : null;
    }

    public String getFundCustId() {
        return fundCustId;
    }

    public void setFundCustId(String fundCustId) {
        this.fundCustId = fundCustId;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    /** The fund account 13118 found (9032): the account a credit login uses, so the credit account of the customer. */
    public void setFundAccount(String fundAccount) {
        TradeConstants.creditAccount = fundAccount;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderTime2(String orderTime2) {
        this.orderTime2 = orderTime2;
    }

    /** Drops the trade connection; the next trade request opens a new one. */
    public void resetTradeConnection() {
        com.android.dazhihui.network.TradeConnection.getInstance().close();
    }
}

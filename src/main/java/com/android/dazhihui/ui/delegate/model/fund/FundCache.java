package com.android.dazhihui.ui.delegate.model.fund;

import com.android.dazhihui.ui.delegate.model.TradeManager;

import java.util.Arrays;
import java.util.List;

/** The fund (shareholder) accounts of the trade login, as the trade screens read them. */
public class FundCache {

    /** {market, account, main flag} per account; null while no account is logged in. */
    public static List<String[]> getFundList() {
        String[][] accounts = TradeManager.accounts;
        return TradeManager.isLoggedIn() && accounts != null ? Arrays.asList(accounts) : null;
    }
}

package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK-connect (港股通) side of the trade menu: the customer's 沪港通 and 深港通 shareholder accounts;
 * as a screen, the trade menu's 沪港通 / 深港通 row: the HK-connect trade screen of that channel.
 */
public class GgtTradeMenu extends TradeCommonStock2 {
    /** 沪港通 accounts (market 17) {market, account, main flag}; null when the customer has none. */
    public static String[][] accounts17;
    /** 深港通 accounts (market 21); null when the customer has none. */
    public static String[][] accounts21;
    /** 沪港通 price tick rules (12678): {lower edge, upper edge, tick, 6028} each; null before they are read. */
    public static String[][] shPriceRules;
    /** 深港通 price tick rules. */
    public static String[][] szPriceRules;

    @Override
    protected void init(Bundle savedInstanceState) {
        // the trade menu's row gives the channel (0 沪港通, 1 深港通) under a blank key
        getIntent().putExtra("sh_sz_type", getIntent().getIntExtra("", 0));
        super.init(savedInstanceState);
    }

    /** Picks the HK-connect accounts out of the shareholder accounts of the login. */
    public static void loadAccounts() {
        accounts17 = ofMarket("17");
        accounts21 = ofMarket("21");
    }

    private static String[][] ofMarket(String market) {
        List<String[]> rows = new ArrayList<String[]>();
        if (TradeManager.accounts != null) {
            for (String[] account : TradeManager.accounts) {
                if (market.equals(account[0])) {
                    rows.add(account);
                }
            }
        }
        return rows.isEmpty() ? null : rows.toArray(new String[0][]);
    }
}

package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

/** The shareholder accounts the repo screens offer: TradeManager.accounts, in its order. */
final class OfferRepurchaseAccountHelper {
    private OfferRepurchaseAccountHelper() {
    }

    /**
     * Fills the spinner with "market account" for each account (the first shown) and returns the
     * rows {market, account, main flag}; the spinner's positions index TradeManager.accounts.
     */
    static ArrayList<String[]> loadAccounts(DropDownEditTextView spinner) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        ArrayList<String> names = new ArrayList<String>();
        if (TradeManager.accounts != null) {
            for (String[] account : TradeManager.accounts) {
                rows.add(account);
                names.add(TradeManager.getMarketName(account[0]) + " " + account[1]);
            }
        }
        spinner.setData(names, 0, true);
        return rows;
    }
}

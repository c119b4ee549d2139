package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

/**
 * The credit account's order screen (extras "mode", "type" the tab, "scode" the stock): the
 * stock trade tabs, whose order form is the credit account's (MarginGeneralEntrust) while a
 * credit account is logged in. A query page it hosts hands it the stock to order (stockCode,
 * stockName, itemId) and shows a tab with showPage.
 */
public class MarginCommonScreen2 extends TradeCommonStock {
    public String stockName;
    public String itemId;

    /** Shows the tab of index (0 buy, 1 sell). */
    public void showPage(int index) {
        switchTo(index);
    }
}

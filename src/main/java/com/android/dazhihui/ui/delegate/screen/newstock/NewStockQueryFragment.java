package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/**
 * The new-stock subscriptions made (its category: 12926, 12940 for the credit account) as a table,
 * loaded again each time its tab is shown.
 */
public class NewStockQueryFragment extends CashBaoQuirys.QueryPage {
    @Override
    public void show() {
        if (tableLayout != null) {
            resetData();
        }
    }
}

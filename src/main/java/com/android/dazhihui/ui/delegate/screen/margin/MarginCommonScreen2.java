package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The credit account's order screen (extras "mode", "type", "scode"): its pages are the margin
 * order forms, shown by showPage; a query page that it hosts hands it the code and name of the
 * stock to order (stockCode, stockName, itemId). The order forms (the stock order form of the
 * credit account) are not in the build yet, so no page shows.
 */
public class MarginCommonScreen2 extends TradeBaseFragmentActivity {
    public String stockCode;
    public String stockName;
    public String itemId;

    @Override
    public BaseFragment createFragment(int index) {
        return null;
    }

    /** Shows the order page of index (0 buy, 1 sell). */
    public void showPage(int index) {
        showFragment(index);
    }
}

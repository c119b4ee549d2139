package com.android.dazhihui.ui.delegate.screen.financial;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.otc.OtcMenu;

/**
 * Wealth products (理财产品): the OTC market's pages over the wealth products on sale (12854), held (12868)
 * and ordered (12870).
 */
public class FinancialMenu extends OtcMenu {
    @Override
    public String getTitleText() {
        return getString(R.string.TradeMenu_Financial);
    }

    @Override
    protected int[] queries() {
        return new int[]{12854, 12868, 12870};
    }
}

package com.android.dazhihui.ui.delegate.screen.cdr;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.bondbusiness.BondBusinessTabActivity;

/** CDR trading (存托凭证): the bond business's pages over the depositary receipts listed (12866). */
public class CDRMenu extends BondBusinessTabActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.TradeMenu_CDR);
    }

    @Override
    protected int listQuery() {
        return 12866;
    }
}

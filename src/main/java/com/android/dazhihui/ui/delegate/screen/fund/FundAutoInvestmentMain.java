package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.R;

/** Regular fund investment (基金定投): the customer's fund shares (11906), the funds a plan invests in. */
public class FundAutoInvestmentMain extends FundFragmentActivity {
    @Override
    protected void initHeader() {
        titleText = getString(R.string.HZ_JJDT);
        super.initHeader();
    }
}

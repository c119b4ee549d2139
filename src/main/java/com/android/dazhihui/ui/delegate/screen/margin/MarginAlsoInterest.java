package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/**
 * Paying interest and fees directly (直接还利息费用): PayMarginInterest's form on the financing contracts
 * (12132 1837 the interest they owe; 12360 with 1026 0).
 */
public class MarginAlsoInterest extends PayMarginInterest {
    @Override
    protected String type() {
        return "0";
    }

    @Override
    protected String title() {
        return getString(R.string.MarginMenuMain_ZJHLXFY);
    }
}

package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/** Paying the short-sale interest (归还融券利息). */
public class PayMarginInterest extends MarginTitledScreen {
    public PayMarginInterest() {
        super(R.string.MarginMenuMain_GHRQLX);
    }
}

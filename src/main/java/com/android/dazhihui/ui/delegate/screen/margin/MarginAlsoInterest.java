package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/** Paying interest and fees directly (直接还利息费用). */
public class MarginAlsoInterest extends MarginTitledScreen {
    public MarginAlsoInterest() {
        super(R.string.MarginMenuMain_ZJHLXFY);
    }
}

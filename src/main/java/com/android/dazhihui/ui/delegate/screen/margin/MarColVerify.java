package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/** The check before the collateral transfer (担保品划转); once verified the menu opens the transfer page directly. */
public class MarColVerify extends MarginTitledScreen {
    public static boolean verified;

    public MarColVerify() {
        super(R.string.MarginMenuMain_DBPHZ);
    }
}

package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/** Collateral transfer (担保品划转). */
public class MarginColScreen extends MarginTitledScreen {
    public MarginColScreen() {
        super(R.string.MarginMenuMain_DBPHZ);
    }
}

package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;

/** Special-purpose margin trading (专项融资融券). */
public class MarginSpecialMenu extends MarginTitledScreen {
    public MarginSpecialMenu() {
        super(R.string.MarginMenuMain_ZXRZRQ);
    }
}

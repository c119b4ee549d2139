package com.android.dazhihui.ui.delegate.screen.fund;

/** The fund order screen's state that other screens set: 1 once the user came back from a commitment page without signing. */
public class FundEntrust {
    public static int backFlag;
}

package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/** On-exchange fund redemption: the LOF order form in its redeem mode. */
public class IFundAtone extends LOFFundEntrust {
    public IFundAtone() {
        Bundle args = new Bundle();
        args.putInt("id_Mark", 1);
        setArguments(args);
    }
}

package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * On-exchange fund subscription (argument screenId 2) or purchase (category 0), with the preset
 * "codes": the LOF order form in that mode.
 */
public class IFundEntrust extends LOFFundEntrust {
    @Override
    public void setArguments(Bundle args) {
        args.putInt("id_Mark", args.getInt("screenId") == 2 ? 2 : 0);
        super.setArguments(args);
    }
}

package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

/**
 * ETF purchase, redemption and subscription (id_Mark 0-9: single-market, cross-market,
 * cross-border and currency purchase/redemption, single-market and cash subscription): the LOF
 * order form in the matching mode.
 */
public class ETFFundEntrust extends LOFFundEntrust {
    /** The order form's mode (0 purchase, 1 redeem, 2 subscribe) of each id_Mark. */
    private static final int[] MODES = {0, 1, 0, 1, 0, 1, 2, 0, 1, 2};

    @Override
    public void setArguments(Bundle args) {
        args.putInt("id_Mark", MODES[args.getInt("id_Mark")]);
        super.setArguments(args);
    }
}

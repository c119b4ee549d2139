package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

/**
 * The cancel tab's own page (TradeSettings.getCancelMode() not 0): the day's open orders (query
 * 11132), a tap on one asks to cancel it (11114).
 */
public class TradeCancel extends TradeQueryFragment {
    public TradeCancel() {
        Bundle bundle = new Bundle();
        bundle.putInt("category", 11132);
        setArguments(bundle);
    }
}

package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

/** ChiNext (创业板) trading: the stock trade screen at its buy tab. */
public class ChuangPanhouCommonStock extends TradeCommonStock {
    @Override
    protected void init(Bundle savedInstanceState) {
        getIntent().putExtra("type", getIntent().getIntExtra("type", 0));
        super.init(savedInstanceState);
    }
}

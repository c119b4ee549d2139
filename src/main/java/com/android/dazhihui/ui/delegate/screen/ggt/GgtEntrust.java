package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;

/**
 * The Hong Kong connect order screen opened from a query or holding row: the connect trade
 * screen's tabs (extras "type" the tab, "sh_sz_type" 0 Shanghai / 1 Shenzhen connect), with the
 * row's stock ("codes") and shareholder account ("saccount").
 */
public class GgtEntrust extends TradeCommonStock2 {
    @Override
    protected void init(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("codes") != null) {
            getIntent().putExtra("scode", getIntent().getStringExtra("codes"));
        }
        super.init(savedInstanceState);
    }
}

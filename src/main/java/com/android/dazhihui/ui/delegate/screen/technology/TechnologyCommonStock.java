package com.android.dazhihui.ui.delegate.screen.technology;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

/** STAR-market (科创板) trading: the stock trade screen opened from the board's menu (isFromTechnologyMenu). */
public class TechnologyCommonStock extends TradeCommonStock {
    @Override
    protected void init(Bundle savedInstanceState) {
        getIntent().putExtra("isFromTechnologyMenu", true);
        super.init(savedInstanceState);
    }
}

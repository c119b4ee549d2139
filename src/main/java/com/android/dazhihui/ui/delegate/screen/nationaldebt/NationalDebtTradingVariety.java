package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

/** The reverse-repo varieties of national debt (code, name, days), from R.array.NationalDebtVarieties; a row opens its lending order. */
public class NationalDebtTradingVariety extends TradeListMenu {
    private String[] varieties;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        varieties = getResources().getStringArray(R.array.NationalDebtVarieties);
        showRows(varieties);
    }

    /** A variety opens its lending order: the sell form of the stock trade screen with its code. */
    @Override
    protected void open(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("scode", varieties[position].split(" ")[0]);
        startActivity(TradeCommonStock.class, bundle);
    }

    @Override
    protected String title() {
        return "交易品种";
    }
}

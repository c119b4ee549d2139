package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;

/**
 * 权证业务: a warrant is bought and sold by its code on the trade screen's buy and sell tabs (TradeCommonStock
 * type 0, 1). Extra "TYPE" 2 (独立董事征集投票) is an independent director's solicitation: the vote screen.
 */
public class Warrant extends TradeListMenu {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        if (extras.getInt("TYPE") == 2) {
            startActivity(VoteListMenu.class, extras);
            finish();
            return;
        }
        showRows(new String[]{"权证买入", "权证卖出"});
    }

    @Override
    protected void open(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        startActivity(TradeCommonStock.class, bundle);
    }

    @Override
    protected String title() {
        return getString(R.string.TradeMenu_Warrant);
    }
}

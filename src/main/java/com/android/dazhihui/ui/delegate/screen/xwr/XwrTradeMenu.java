/*
 * Shows a two-row menu and opens the chosen row's screen. Row 0 opens XwrZxsx and row 1 opens
 * CashBaoQuirys. Both get the same extras: type 2, id_Mark 12376, the row's label as name_Mark,
 * and isxwrsign true.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/** The micro-loan (小微融) menu: credit authorization (XwrZxsx) and the agreement's signing (12376). */
public class XwrTradeMenu extends TradeListMenu {
    private static final String[] ITEMS = {"征信授信", "小微融协议签署"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showRows(ITEMS);
    }

    @Override
    protected void open(int position) {
        // Any position other than 0 opens CashBaoQuirys. ITEMS[position] below throws for a
        // position past the two rows, so open expects only 0 or 1.
        Intent intent = new Intent(this, position == 0 ? XwrZxsx.class : CashBaoQuirys.class);
        intent.putExtra("type", 2);
        intent.putExtra("id_Mark", 12376);
        intent.putExtra("name_Mark", ITEMS[position]);
        intent.putExtra("isxwrsign", true);
        startActivity(intent);
    }

    @Override
    protected String title() {
        return "小微融";
    }
}

package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;
import com.android.dazhihui.util.AppConfig;

/**
 * 股转系统: the new third board's screens by row (R.array.ThreeTradeMenu): limit buy and sell (the order page,
 * as the holdings' quick menu opens it), the transfer orders, the fixed-price quotes, the holdings, the day's
 * and the history queries, and the new shares, marked 新 when the trade menu found some (extra has_new_stock).
 */
public class ThreeTradeMenu extends TradeListMenu {
    private String[] items;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        items = getResources().getStringArray(R.array.ThreeTradeMenu);
        String[] rows = items.clone();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(getString(R.string.ThreeTradeMenu_XGSGXJ)) && extras.getBoolean("has_new_stock")) {
                rows[i] += " 新";
            }
        }
        showRows(rows);
    }

    /** Opens the screen of the row, by its name. */
    @Override
    protected void open(int position) {
        String item = items[position];
        Bundle bundle = new Bundle();
        bundle.putString("name_Mark", item);
        bundle.putString("name", item);
        boolean sell = item.equals(getString(R.string.ThreeTradeMenu_XJMC));
        if (sell || item.equals(getString(R.string.ThreeTradeMenu_XJMR))) {
            bundle.putInt("screenId", sell ? 1 : 0);
            bundle.putInt("id_Mark", AppConfig.usesNewThreeTradeEntrust() ? 22032 : 11146);
            bundle.putInt("mark_type", AppConfig.usesNewThreeTradeEntrust() ? 9 : 2);
            startActivity(ThreeTradeFragmentActivity.class, bundle);
        } else if (item.equals(getString(R.string.ThreeTradeMenu_XYZR))) {
            startActivity(OrderTransferMenu.class, bundle);
        } else if (item.equals(getString(R.string.ThreeTradeMenu_DJSBHQ))) {
            startActivity(ThreeMarketTableNew.class, bundle);
        } else if (item.equals(getString(R.string.ThreeTradeMenu_CCCX))) {
            startActivity(NewThreeMarketCaptialHoldActivity.class, bundle);
        } else if (item.equals(getString(R.string.ThreeTradeMenu_XGSGXJ))) {
            startActivity(ThreeTradeSharePurchase.class, bundle);
        } else {
            startActivity(ThreeTradeTabFragmentActivity.class, bundle);
        }
    }

    @Override
    protected String title() {
        return getString(R.string.TradeMenu_ThreeTrade);
    }
}

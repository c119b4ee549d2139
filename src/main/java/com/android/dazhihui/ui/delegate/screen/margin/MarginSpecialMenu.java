package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeListMenu;

/**
 * Special-purpose margin trading (专项融资融券): the special contracts, financing and lending (the contract
 * query 12368/12370 with special_flag, which asks 6207 = 2), and their direct repayment and return
 * (MarginCommonScreen2 mode 2/3 type 0, whose 选择合约 lists the special contracts).
 */
public class MarginSpecialMenu extends TradeListMenu {
    private static final String[] ROWS = {"专项融资合约", "专项融券合约", "专项现金还款", "专项现券还券"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showRows(ROWS);
    }

    @Override
    protected void open(int position) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("special_flag", true);
        if (position < 2) {
            bundle.putInt("id_Mark", position == 0 ? 12368 : 12370);
            bundle.putInt("mark_type", 1);
            bundle.putString("name_Mark", ROWS[position]);
            startActivity(MarginQueryActivity.class, bundle);
        } else {
            bundle.putInt("mode", position);
            bundle.putInt("type", 0);
            startActivity(MarginCommonScreen2.class, bundle);
        }
    }

    @Override
    protected String title() {
        return getString(R.string.MarginMenuMain_ZXRZRQ);
    }
}

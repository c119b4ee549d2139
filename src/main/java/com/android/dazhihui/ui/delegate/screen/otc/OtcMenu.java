package com.android.dazhihui.ui.delegate.screen.otc;

import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;

import java.util.ArrayList;

/**
 * The OTC market (场外市场), which the trade menu opens for a customer with an OTC account (OtcState):
 * 产品 lists the products on sale (12852), a row opening its order (OtcEntrust type 1); 持有 the shares
 * held (12858), a row redeeming them (type 2); 委托 the orders (12860).
 */
public class OtcMenu extends TradeTabBaseActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.TradeMenu_Otc);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.OtcMenu;
    }

    /** The queries of the products listed, the shares held and the orders. */
    protected int[] queries() {
        return new int[]{12852, 12858, 12860};
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        fragments.add(FundTableFragment.of(queries()[0], OtcEntrust.class, 1));
        fragments.add(FundTableFragment.of(queries()[1], OtcEntrust.class, 2));
        fragments.add(FundTableFragment.of(queries()[2], null, 0));
    }
}

package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * Regular fund investment (基金定投): the tab of a new plan (FundAutoInvestmentEntrust) and the table
 * of the customer's plans (PLANS), which loads again each time its tab is chosen.
 */
public class FundAutoInvestmentMain extends TradeTabBaseActivity {
    /** The plans query and the new plan (chosen function numbers: no code names them). */
    public static final int PLANS = 11942, NEW_PLAN = 11944;

    @Override
    public String getTitleText() {
        return getString(R.string.HZ_JJDT);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.FundAutoInvestmentMenu;
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        fragments.add(new FundAutoInvestmentEntrust());
        FundTableFragment plans = new FundTableFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", PLANS);
        plans.setArguments(bundle);
        fragments.add(plans);
    }
}

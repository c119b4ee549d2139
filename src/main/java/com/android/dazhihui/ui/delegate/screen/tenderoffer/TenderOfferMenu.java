package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;

import java.util.ArrayList;

/**
 * Tender offers (要约收购): 预受要约 lists the offers open (12842), a row opening its acceptance
 * (TenderOfferEntrust type 1); 解除预受 the acceptances in force (12846), a row withdrawing some of
 * them (type 2); 查询 every declaration made (12848).
 */
public class TenderOfferMenu extends TradeTabBaseActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.TradeMenu_TenderOffer);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.TenderOfferMenu;
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        fragments.add(FundTableFragment.of(12842, TenderOfferEntrust.class, 1));
        fragments.add(FundTableFragment.of(12846, TenderOfferEntrust.class, 2));
        fragments.add(FundTableFragment.of(12848, null, 0));
    }
}

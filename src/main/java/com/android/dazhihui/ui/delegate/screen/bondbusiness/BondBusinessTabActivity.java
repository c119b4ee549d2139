package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;

import java.util.ArrayList;

/**
 * Bond business (债券业务): 买入 and 卖出 list the bonds (12862), a row opening the stock order form
 * (TradeCommonStock) on it to buy or sell; 当日委托 the day's orders (11134).
 */
public class BondBusinessTabActivity extends TradeTabBaseActivity {
    @Override
    public String getTitleText() {
        return getString(R.string.TradeMenu_BondBusiness);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.BondBusinessMenu;
    }

    /** The query of the securities listed. */
    protected int listQuery() {
        return 12862;
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        fragments.add(FundTableFragment.of(listQuery(), TradeCommonStock.class, 0));
        fragments.add(FundTableFragment.of(listQuery(), TradeCommonStock.class, 1));
        fragments.add(FundTableFragment.of(11134, null, 0));
    }
}

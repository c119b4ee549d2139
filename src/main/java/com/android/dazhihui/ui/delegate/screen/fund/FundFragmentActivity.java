package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * An open-end fund query titled name_Mark: the rows of function id_Mark as a table
 * (FundTableFragment); without an id_Mark (fund conversion) the customer's fund shares (11906).
 */
public class FundFragmentActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        FundTableFragment page = newPage();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category != 0 ? category : 11906);
        page.setArguments(bundle);
        return page;
    }

    /** The table page of the query. */
    protected FundTableFragment newPage() {
        return new FundTableFragment();
    }
}

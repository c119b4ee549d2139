package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/** One stock-trade query under the title "name_Mark": the query of "id_Mark" (11134 today's orders, 11140 deals, 11150 fund flow). */
public class TradeQueryActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("name_Mark", titleText);
        TradeQueryFragment fragment = new TradeQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Runs the repo cancel screen as one page. The title comes from the launching extras, and the page
 * is the shared repo query fragment, whose "category" argument names the query it loads.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/** 撤单 ("title"): the day's repo orders that may be cancelled (12286), each cancelled with 12288. */
public class OfferRepurchaseCancelActivity extends TradeBaseFragmentActivity {
    @Override
    public void readExtras(Bundle extras) {
        titleText = extras.getString("title");
    }

    @Override
    public BaseFragment createFragment(int index) {
        BaseFragment fragment = new OfferRepurchaseQueryFragment();
        Bundle bundle = new Bundle();
        // 12286 is the cancellable-orders query. The fragment reads it back from its arguments, so
        // it is set before the fragment is returned.
        bundle.putInt("category", 12286);
        fragment.setArguments(bundle);
        return fragment;
    }
}

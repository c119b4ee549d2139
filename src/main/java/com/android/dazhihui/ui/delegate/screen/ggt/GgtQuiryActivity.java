package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * One Hong Kong connect query page under the title "name_Mark": the query of "id_Mark" (12776 the
 * corporate-action declarations) for the 沪港通 (sh_sz_type 0) or 深港通 (1) account.
 */
public class GgtQuiryActivity extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putString("name_Mark", titleText);
        args.putInt("sh_sz_type", extrasBundle.getInt("sh_sz_type"));
        GgtQueryFragment fragment = new GgtQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }
}

/*
 * Builds on TradeBaseFragmentActivity, which asks createFragment for a fragment by index; a
 * fragment made here would receive the intent extras as its arguments.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 行为申报的Activity
 * 
 */
public class DeclareFragmentActivity extends TradeBaseFragmentActivity {
	@Override
	public BaseFragment createFragment(int index) {

		BaseFragment fragment = null;
		if (fragment != null) {
			fragment.setArguments(getIntent().getExtras());
		}
		return fragment;
	}
}

/*
 * Hosts the strategy robot screen as a tabbed trade activity: the base class supplies the tab
 * names from the menu array, and loadFragments builds one fragment per recognised tab. The
 * starting tab comes from the launching intent's "type" extra.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotCancel;

import java.util.ArrayList;

public class NewRobotMain extends TradeTabBaseActivity {

	@Override
	public int getInitialTabIndex() {
		// Extras may be absent when the activity is started without a bundle; in that case, or
		// when "type" is missing, the first tab (index 0) is used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			return bundle.getInt("type", 0);
		}
		return 0;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setIndicatorMode(0);
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.Strategy_NewRobot);
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.StrategyNewRobotMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> mFragments) {
		Resources res = getResources();
		// Fragments are added in tab-name order by comparing each label with the localized
		// strings, so fragment positions line up with tab positions. A label matching neither
		// string adds no fragment, and the fragment list would then be shorter than the tab list.
		for (String label : getTabNames()) {
			if (label.equals(res.getString(R.string.StrategyNewRobotMenu_PayBill))) {
				mFragments.add(new NewRobotCancel());
			} else if (label.equals(res.getString(R.string.StrategyNewRobotMenu_Detail))) {
				mFragments.add(new StrategyQueryFragment());
			}
		}
	}
}

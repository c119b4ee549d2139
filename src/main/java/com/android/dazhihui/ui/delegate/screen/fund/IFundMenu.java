/*
 * Hosts the on-exchange fund trading screen as tabs, whose labels come from one of two
 * string-array menus picked by the isbranch extra. Intent extras are read first, then the base
 * init runs. Each tab label is then matched against resource strings to build its fragment. The
 * name extra picks the opening tab and also decides which entrust tab, if any, gets the preset
 * codes extra. Labels that match no branch get no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class IFundMenu extends TradeTabBaseActivity {
	private String title;
	private String name;
	private String codes;
	private boolean isBranch = false;
	private String[] codeArray;

	@Override
	protected void init(Bundle savedInstanceState) {
		setIndicatorMode(1);
		// Extras are read before super.init so that title, isBranch, name and codes are already
		// set when the base setup runs. With no extras they stay null or false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			isBranch = extras.getBoolean("isbranch", false);
			name = extras.getString("name");
			codes = extras.getString("codes");
		}
		super.init(savedInstanceState);
		// codeArray is filled from the tab names once, after the base init, and is kept if it was
		// already set.
		if (codeArray == null) {
			codeArray = getTabNames();
		}
	}

	/**
	 * Returns the index of the tab whose label equals the "name" extra. Falls back to 0 when name
	 * is null or matches no tab (the base asks during init, before codeArray is kept).
	 */
	@Override
	public int getInitialTabIndex() {
		int i = 0;
		if (name != null) {
			// Example: with tabs [A, B, C] and name B the loop returns 1. A name missing from the
			// list lets the loop finish, and 0 is returned.
			for (i = 0; i < getTabNames().length; i++) {
				if (name.equals(getTabNames()[i])) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public String getTitleText() {
		// An empty or absent title extra falls back to the default label.
		return TextUtils.isEmpty(title) ? "场内基金" : title;
	}

	@Override
	public int getMenuArrayResId() {
		return isBranch ? R.array.TradeCnjjBranch : R.array.TradeCnjj;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		String[] temp=getTabNames();
		for(String s:temp){
				Bundle arg = new Bundle();
				// Labels are compared with the resource strings in order. A label equal to none of
				// them adds nothing, so the list can hold fewer fragments than there are tabs.
				if (s.equals(res.getString(R.string.HZ_CNSH))) {
					fragments.add(new IFundAtone());
				}else if (s.equals(res.getString(R.string.HZ_CNRG))) {
					IFundEntrust entrust = new IFundEntrust();
					arg.putInt("screenId", 2);
					// The codes extra goes only to the tab named by the name extra, so other
					// entrust tabs open with no preset code.
					if (name != null && codes != null && name.equals(getResources().getString(R.string.HZ_CNRG))) {
						arg.putString("codes", codes);
					}
					entrust.setArguments(arg);
					fragments.add(entrust);
				} else if (s.equals(res.getString(R.string.HZ_CNSG))) {
					IFundEntrust entrust = new IFundEntrust();
					arg.putInt("category", 0);
					if (name != null && codes != null && name.equals(getResources().getString(R.string.HZ_CNSG))) {
						arg.putString("codes", codes);
					}
					entrust.setArguments(arg);
					fragments.add(entrust);
				} else if (s.equals(res.getString(R.string.HZ_CNCF))) {
					Fragment fundMS;
					// Platform type 30 or channel 8647 selects FundMSNew. Both classes get the
					// same mark: 70 here and 71 in the next branch.
					if (AppConfig.getPlatformType() == 30 || AppConfig.getChannelId() == 8647) {
						fundMS = new FundMSNew();
					} else {
						fundMS = new FundMS();
					}
					arg.putInt("mark", 70);
					fundMS.setArguments(arg);
					fragments.add(fundMS);
				} else if (s.equals(res.getString(R.string.HZ_CNHB))) {
					Fragment fundMS;
					if (AppConfig.getPlatformType() == 30 || AppConfig.getChannelId() == 8647) {
						fundMS = new FundMSNew();
					} else {
						fundMS = new FundMS();
					}
					arg.putInt("mark", 71);
					fundMS.setArguments(arg);
					fragments.add(fundMS);
				} else if (s.equals(getMoreTitle())) {
					FundMoreFragment moreFragment = new FundMoreFragment();
					// The more tab gets the base class's extraTabNames as its menu.
					arg.putStringArrayList("moremenu", extraTabNames);
					moreFragment.setArguments(arg);
					fragments.add(moreFragment);
				}
		}
		
	}

}

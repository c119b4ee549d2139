/*
 * Builds the cancel screen's tabs by matching each tab title to a string resource and adding an
 * OfferRepurchaseQueryFragment whose category is 12286 or 12406, which in that fragment enables
 * the repurchase or revoke confirmation.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 报价回购 - 撤单
 */
public class OfferRepurchaseTabCancelActivity extends TradeTabBaseActivity {


	@Override
	public String getTitleText() {
		return getResources().getString(R.string.OfferRepurchaseMenu_CD);
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.OfferRepurchaseMenuCancelMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fsArrayList) {
		Bundle budle;
		Resources r = getResources();
		String[] titles = getTabNames();
		// A title that matches neither resource adds no fragment, so the list can be shorter than
		// the titles; each match gets a fresh bundle.
		for (String title : titles) {
			if (title.equals(r.getString(R.string.OfferRepurchaseMenu_SBCD))) {
				budle = new Bundle();
				budle.putInt("category", 12286);
				Fragment offerRepurchaseCancelFragment = new OfferRepurchaseQueryFragment();
				offerRepurchaseCancelFragment.setArguments(budle);
				fsArrayList.add(offerRepurchaseCancelFragment);
			} else if(title.equals(r.getString(R.string.OfferRepurchaseMenu_YYCX))){ 
				budle = new Bundle();
				budle.putInt("category", 12406);
				Fragment offerRepurchaseCancelFragment = new OfferRepurchaseQueryFragment();
				offerRepurchaseCancelFragment.setArguments(budle);
				fsArrayList.add(offerRepurchaseCancelFragment);
			}
		}
	}
	
}

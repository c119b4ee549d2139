/*
 * Builds one IPO batch-purchase fragment for each tab name in the menu array resource that matches
 * one of two string resources, and tells the two kinds apart through the "type" argument.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ThreeTradeIPOBatchPurchase extends TradeTabBaseActivity implements View.OnClickListener {

	@Override
	public String getTitleText() {
		return "";
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.ThreeTradeShareBatchPurchaseMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {		
		// Tab names that match neither resource add no fragment, so the list can be shorter than
		// the tab names. A match on the first resource gets type 4098, and a match on the second
		// gets 4097.
		Resources res = getResources();
		String[] menus = getTabNames();
		for(String name : menus){
        	if(name.equals(res.getString(R.string.ThreeTradeShareBatchPurchaseMenu_GKFXXJ))){
        		Fragment ipo = new ThreeTradeIPOBatchPurchaseFragment();
        		Bundle bundle = new Bundle();
        		bundle.putInt("type", 4098);  // 类型
        		ipo.setArguments(bundle);
        		fragments.add(ipo);
        	}else if(name.equals(res.getString(R.string.ThreeTradeSharePurchaseMenu_GKFXSG))){	
        		Fragment ipo = new ThreeTradeIPOBatchPurchaseFragment();
        		Bundle bundle = new Bundle();
        		bundle.putInt("type", 4097);  // 类型
        		ipo.setArguments(bundle);
        		fragments.add(ipo);
        	}
        }	
	}
	@Override
	public void onClick(View v) {
		
	}
		
}

/*
 * Chooses the menu items for a tabbed query activity from menuTitle and builds an
 * OfferRepurchaseQueryFragment for the selected item. Items are matched against string resources,
 * and each fragment receives a category plus the item's own label under name_Mark.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OfferRepurchaseTabFragmentActivity extends TradeBaseNewFragmentActivity {

	@Override
	protected void initMenuItems() {
		// Items are resolved only once; a title other than the two query menus becomes a one-item
		// list holding the title itself.
		if (menuItems == null) {
			if (menuTitle.equals(resources.getString(R.string.OfferRepurchaseMenu_DRCX))) {
				menuItems = resources.getStringArray(R.array.OfferRepurchaseEntrustQueryMenu);
			} else if (menuTitle.equals(resources.getString(R.string.OfferRepurchaseMenu_LSCX))) {
				menuItems = resources.getStringArray(R.array.OfferRepurchaseDealQueryMenu);
			} else {
				menuItems = new String[] {menuTitle};
			}
		}
	}

	@Override
	public BaseFragment createFragment(int position) {
		// Uses menuIndex rather than the position argument; returns null when there are no items
		// or the selected item matches none of the four labels.
		if (menuItems == null || menuItems.length == 0) {
			return null;
		}
		BaseFragment sub = null;
		if (menuItems[menuIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRWT))) {
			sub = new OfferRepurchaseQueryFragment();
			Bundle agreementBundle = new Bundle();
			//当日委托
			agreementBundle.putInt("category", 12284);
			agreementBundle.putString("name_Mark", menuItems[menuIndex]);
			sub.setArguments(agreementBundle);
		} else if (menuItems[menuIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSWT))) {
			sub = new OfferRepurchaseQueryFragment();
			Bundle agreementBundle = new Bundle();
			//历史委托
			agreementBundle.putInt("category", 12340);
			agreementBundle.putString("name_Mark", menuItems[menuIndex]);
			sub.setArguments(agreementBundle);
		} else if (menuItems[menuIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_DRCJ))) {
			sub = new OfferRepurchaseQueryFragment();
			Bundle agreementBundle = new Bundle();
			//当日成交
			agreementBundle.putInt("category", 12290);	
			agreementBundle.putString("name_Mark", menuItems[menuIndex]);
			sub.setArguments(agreementBundle);
		} else if (menuItems[menuIndex].equals(resources.getString(R.string.OfferRepurchaseMenu_LSCJ))) {
			sub = new OfferRepurchaseQueryFragment();
			Bundle agreementBundle = new Bundle();
			//历史成交
			agreementBundle.putInt("category", 12290);			
			agreementBundle.putString("name_Mark", menuItems[menuIndex]);
			sub.setArguments(agreementBundle);
		}
		return sub;
	}

}

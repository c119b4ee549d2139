/*
 * The credit account's order and deal queries get their tab names from the screen's title, and
 * each tab gets a query page keyed by function number. initMenuItems matches menuTitle against the
 * two query menu strings and fills menuItems. createFragment reads menuItems at menuIndex, maps
 * that text to a function number and passes it, with the title, to a new MarginQueryFragment.
 * Until menuItems is filled, createFragment returns null.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The credit account's today's (当日查询: orders 12138, deals 12142) or history (历史查询: orders
 * 12144, deals 12146) queries, one header tab each, by the title "name_Mark".
 */
public class MarginTabFragmentActivity extends TradeBaseNewFragmentActivity {

    @Override
    protected void initMenuItems() {
        // With no title, menuItems keeps whatever the base class set. A title that matches neither
        // string below does the same.
        if (menuTitle == null) {
            return;
        }
        if (menuTitle.equals(resources.getString(R.string.MarginCommonQueryMenu_DRCX))) {
            menuItems = resources.getStringArray(R.array.MarginCommonQueryMenu_DRCX_Menu);
        } else if (menuTitle.equals(resources.getString(R.string.MarginCommonQueryMenu_LSCX))) {
            menuItems = resources.getStringArray(R.array.MarginCommonQueryMenu_LSCX_Menu);
        }
    }

    @Override
    public BaseFragment createFragment(int position) {
        if (menuItems == null || menuItems.length == 0) {
            return null;
        }
        String item = menuItems[menuIndex];
        int category;
        // Each tab text maps to one function number. For example, the today's-orders text (DRWT)
        // gives 12138.
        if (item.equals(resources.getString(R.string.MarginCommonQueryMenu_DRWT))) {
            category = 12138;
        } else if (item.equals(resources.getString(R.string.MarginCommonQueryMenu_DRCJ))) {
            category = 12142;
        } else if (item.equals(resources.getString(R.string.MarginCommonQueryMenu_LSWT))) {
            category = 12144;
        } else if (item.equals(resources.getString(R.string.MarginCommonQueryMenu_LSCJ))) {
            category = 12146;
        } else {
            // A tab text outside the four known ones gives no fragment, just as an empty menu
            // does.
            return null;
        }
        BaseFragment fragment = new MarginQueryFragment();
        Bundle bundle = new Bundle();
        // The function number goes in the fragment's arguments under "category", and the menu
        // title goes under "name_Mark".
        bundle.putInt("category", category);
        bundle.putString("name_Mark", menuTitle);
        fragment.setArguments(bundle);
        return fragment;
    }
}

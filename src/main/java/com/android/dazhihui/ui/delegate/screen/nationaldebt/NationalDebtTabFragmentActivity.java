/*
 * Chooses the national-debt query menu from menuTitle and turns the selected entry into a
 * TradeQueryFragment. initMenuItems loads menuItems from one of two string-array resources, by
 * comparing menuTitle with their title strings. createFragment then matches the text at menuIndex
 * against four item names, each mapped to a fixed category code. It also passes along the menu
 * title and the current chart style. menuTitle, menuItems, menuIndex, resources and chartStyle
 * come from TradeBaseNewFragmentActivity, so menuItems must be filled before createFragment can
 * return a fragment.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * Holds the national-debt query screens. menuTitle selects the menu, and each item opens a
 * TradeQueryFragment with its own category.
 */
public class NationalDebtTabFragmentActivity extends TradeBaseNewFragmentActivity {

    // 初始化头部菜单
    @Override
    protected void initMenuItems() {
        // Loads only when the menu is unset, so a preset menuItems is kept. If menuTitle matches
        // neither name, menuItems stays null and createFragment returns null.
        if (menuItems == null) {
            // Matching is by exact text, so menuTitle must equal one of the two title strings;
            // TradeQueryMenu_DRCX is checked first.
            if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public BaseFragment createFragment(int index) {
        BaseFragment result = null;
        // This check runs before menuItems[menuIndex] is read, so an empty array gives null rather
        // than an index error.
        if (menuItems == null || menuItems.length == 0) {
            return null;
        }
        // Uses menuIndex, not the index parameter, so menuIndex must lie within menuItems.
        // Both query-mode branches build the same arguments, so the mode does not change the
        // result.
        if (menuItems[menuIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
            // accountMode is read from TradeSession each time a fragment is built.
            if (TradeSession.accountMode == 0) {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // TradeQueryMenu_DRCJ maps to category 11140.
                bundle.putInt("category",
                        11140);
                // The menu title goes to the fragment under name_Mark, the same key in every
                // branch.
                bundle.putString("name_Mark", menuTitle);
                // showstyle holds chartStyle's int value at creation time; a later style change
                // does not reach these arguments.
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            } else {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category",
                        11140);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            }
        } else if (menuItems[menuIndex].equals(resources
                .getString(R.string.TradeQueryMenu_DRWT))) {
            if (TradeSession.accountMode == 0) {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // TradeQueryMenu_DRWT maps to category 11134.
                bundle.putInt("category",
                        11134);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            } else {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category",
                        11134);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            }
        } else if (menuItems[menuIndex].equals(resources
                .getString(R.string.TradeQueryMenu_LSCJ))) {
            if (TradeSession.accountMode == 0) {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // TradeQueryMenu_LSCJ maps to category 11142.
                bundle.putInt("category",
                        11142);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            } else {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category",
                        11142);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            }
        } else if (menuItems[menuIndex].equals(resources
                .getString(R.string.TradeQueryMenu_LSWT))) {
            if (TradeSession.accountMode == 0) {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // TradeQueryMenu_LSWT maps to category 11136.
                bundle.putInt("category",
                        11136);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            } else {
                result = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category",
                        11136);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                result.setArguments(bundle);
            }
        }

        // An item that matches none of the four names leaves result null.
        return result;
    }

}

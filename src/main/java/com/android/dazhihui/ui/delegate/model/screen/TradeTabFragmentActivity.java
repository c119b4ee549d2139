/*
 * Builds the pages for two trade query menus: initMenuItems picks the submenu array that matches
 * menuTitle, and createFragment builds a TradeQueryFragment for the menu item at menuIndex. The
 * fragment's arguments carry a query category code and menuTitle under name_Mark. Both methods use
 * menuTitle, menuIndex, menuItems and resources from TradeBaseNewFragmentActivity, and
 * createFragment needs initMenuItems to have filled menuItems first.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.delegate.model.TradeSession;

public class TradeTabFragmentActivity extends TradeBaseNewFragmentActivity {

    /**
     * 获取菜单项
     */
    @Override
    protected void initMenuItems() {
        // Loads only once: an existing menuItems is kept, and a menuTitle matching neither query
        // menu leaves it null, which makes createFragment return null.
        if (menuItems == null) {
            if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    /**
     * 创建当前菜单项对应的Fragment
     */
    @Override
    public BaseFragment createFragment(int position) {
        if (menuItems == null || menuItems.length == 0) {
            return null;
        }
        BaseFragment fragment = null;
        // Selection is by menuItems[menuIndex], so menuIndex must lie within the array; e.g. an
        // index pointing at the TradeQueryMenu_DRWT entry gives a fragment with category 11134 and
        // name_Mark equal to menuTitle.
        if (menuItems[this.menuIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {// 当日成交
            if (TradeSession.accountMode == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();// 当日成交
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11140);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[this.menuIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {// 当日委托
            if (TradeSession.accountMode == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();// 当日委托
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11134);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[this.menuIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {// 历史成交
            if (TradeSession.accountMode == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();// 历史成交
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11142);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            }
        } else if (menuItems[this.menuIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {// 历史委托
            if (TradeSession.accountMode == 0) {
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            } else {
                fragment = new TradeQueryFragment();// 历史委托
                Bundle bundle = new Bundle();
                // 设置category
                bundle.putInt("category", 11136);
                bundle.putString("name_Mark", menuTitle);
                fragment.setArguments(bundle);
            }
        }
        // Null when the item matches none of the four query strings.
        return fragment;
    }
}

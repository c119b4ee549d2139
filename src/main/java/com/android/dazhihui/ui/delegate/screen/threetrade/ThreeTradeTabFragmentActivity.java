/*
 * Hosts the third-board query tabs: orders and deals, inquiries, or winning allotments.
 * initMenuItems chooses the submenu names from menuTitle. createFragment then uses markType and
 * the name at menuIndex to build a ThreeTradeTableFragment. Its "category" argument selects the
 * query that fragment runs, and "name_Mark" and "showstyle" pass on the screen title and chart
 * style.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 三板委托查询
 */
public class ThreeTradeTabFragmentActivity extends TradeBaseNewFragmentActivity {

    /**
     * 0x1005 selects the inquiry branch, 0x1006 the winning-allotment branch, and any other value
     * the order branch. It is only read from the saved state, so it is 0 when there is none.
     */
    private int markType;

    @Override
    public void readExtras(Bundle savedInstanceState) {
        super.readExtras(savedInstanceState);
        // With no saved state, markType keeps its current value.
        if (savedInstanceState != null) {
            markType = savedInstanceState.getInt("mark_type");
        }
    }

    @Override
    protected void initMenuItems() {
        // Menus already loaded are kept. If menuTitle matches none of these names, menuItems stays null
        // and createFragment returns null.
        if (menuItems == null) {
            if (menuTitle.equals(resources.getString(R.string.ThreeTradeMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.ThreeTradeMenu_DRCX_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.ThreeTradeMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.ThreeTradeMenu_LSCX_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.ThreeTradeMenu_XJJG))) {
                menuItems = resources.getStringArray(R.array.ThreeTradeMenu_XJJG_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.ThreeTradeMenu_ZQCX))) {
                menuItems = resources.getStringArray(R.array.ThreeTradeMenu_ZQCX_Menu);
            }
        }
    }

    @Override
    public BaseFragment createFragment(int pos) {
        // With no submenu names there is nothing to match, so no fragment is built.
        if (menuItems == null || menuItems.length == 0)
            return null;

        BaseFragment fragment = null;

        // The fragment is chosen by the name of menuItems[menuIndex], compared with string resources.
        if (markType == 0x1005) {
            //询价查询

            if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRXJCX))) {
                // Category 22078 is the same-day inquiry query. ThreeTradeTableFragment gives it
                // fixed same-day dates and maps 22079 onto its table layout.
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22078); //三板 当日询价
                bundle.putString("name_Mark", menuTitle);
                // chartStyle.getValue() is passed on so that the table fragment uses the same
                // display style as this activity.
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);

            } else if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSXJCX))) {
                // Category 22079 makes ThreeTradeTableFragment run a history query that starts six
                // days back.
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22079);  //三板 历史询价
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            }
        } else if (markType == 0x1006) {
            //中签查询

            if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRZQCX))) {
                // Categories 22096 and 22097 share one table layout, because
                // ThreeTradeTableFragment.mapTableIndex maps 22097 to 22096.
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22096);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSZQCX))) {
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22097);
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            }

        } else {
            //委托查询

            if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRCJ))) {
                // The categories in this branch decide in ThreeTradeTableFragment whether the date
                // picker is hidden. The same-day ones, 12598 and 12622, also get a sortable first
                // column.
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12622); //当日成交
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRWT))) {
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 12598); //当日委托
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSWT))) {
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22090); //历史委托
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSCJ))) {
                fragment = new ThreeTradeTableFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 22092); //历史成交
                bundle.putString("name_Mark", menuTitle);
                bundle.putInt("showstyle", chartStyle.getValue());
                fragment.setArguments(bundle);
            }
        }

        // This is null when the selected name matches none of the resources in the chosen branch.
        return fragment;
    }
}

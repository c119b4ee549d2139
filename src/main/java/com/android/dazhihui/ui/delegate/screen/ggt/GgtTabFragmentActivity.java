/*
 * Builds the query tabs for a trade screen. initMenuItems picks an array of tab titles by
 * comparing menuTitle with two resource strings. createFragment then turns the current entry into
 * a GgtQueryFragment whose arguments hold a numeric category, the menu title and shSzType. Because
 * shSzType is restored only in readExtras, fragments get the saved value only if readExtras runs
 * first.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 港股通查询交易tab页面
 */
public class GgtTabFragmentActivity extends TradeBaseNewFragmentActivity {
    /**
     * Stays 0 when no saved state was given, and is passed as is to each fragment created.
     */
    private int shSzType;

    @Override
    public void readExtras(Bundle savedInstanceState) {
        super.readExtras(savedInstanceState);
        if (savedInstanceState != null) {
            shSzType = savedInstanceState.getInt("sh_sz_type");
        }
    }

    @Override
    protected void initMenuItems() {
        // Keeps any array already set; if menuTitle matches neither string, menuItems stays null
        // and createFragment returns null.
        if (menuItems == null) {
            if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
            } else if (menuTitle.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
            }
        }
    }

    @Override
    public BaseFragment createFragment(int position) {
        if (menuItems != null && menuItems.length != 0) {
            BaseFragment fragment = new GgtQueryFragment();
            Bundle bundle = new Bundle();
            // query category codes passed to GgtQueryFragment
            if (menuItems[menuIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {
                bundle.putInt("category", 12660);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {
                bundle.putInt("category", 12658);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {
                bundle.putInt("category", 12664);
            } else if (menuItems[menuIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {
                bundle.putInt("category", 12662);
            }
            bundle.putString("name_Mark", menuTitle);
            bundle.putInt("sh_sz_type", shSzType);
            fragment.setArguments(bundle);
            return fragment;
        }
        return null;
    }
}

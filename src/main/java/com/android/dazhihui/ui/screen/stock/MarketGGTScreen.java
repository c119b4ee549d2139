/*
 * Hosts a tabbed market screen where each header tab shows one market list fragment, with an
 * optional volume strip below. init builds the tab menu from the parallel tabNames and tabCodes
 * arrays, gives the names to the header, and picks the starting tab from the launching intent's
 * "type" extra. The header calls onCheckedChanged on tab changes. That method creates each tab's
 * fragment on first use under a per-index tag, then shows or hides it, and toggles the volume
 * strip by the tab's numeric code. changeLookFace finds the current fragment through the same tag
 * scheme, using currentIndex.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.GGTMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.AHParityListFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListScreenFragment;
import com.android.dazhihui.ui.widget.DzhMainHeader;
import com.android.dazhihui.ui.widget.GGTVolumeDataView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class MarketGGTScreen extends BaseActivity implements DzhMainHeader.OnCheckedChangeListener {
    private List<GGTMenuVo.MenuItem> menuItems;
    private View fragmentContainer;
    private int currentIndex;
    private DzhMainHeader header;
    private GGTVolumeDataView volumeView;
    View rootView;
    
    /**
     * tabNames and tabCodes are parallel arrays: index i of each describes one tab, and code 0
     * marks the tab that is not built from a market code.
     */
    private String[] tabNames = {"沪港通", "深港通", "沪股通", "深股通", "AH股"};
    private int[] tabCodes = {207, 2314, 58, 59, 0};

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.market_ggt_screen);
        rootView = findViewById(R.id.root_view);
        header = (DzhMainHeader) findViewById(R.id.dzhMainHeader);
        header.setOnCheckedChangeListener(this);
        fragmentContainer = findViewById(R.id.fragmentContent);
        volumeView = (GGTVolumeDataView) findViewById(R.id.ggt_vol_view_new);

        // For this app code both arrays are replaced together, so they keep the same length.
        if (AppConfig.getAppCode() == 8664) {
            tabNames = new String[]{"深港通", "AH股"};
            tabCodes = new int[]{2314, 0};
        }

        List<String> list = new ArrayList<String>();
        // menuItems is only built when null, so a list that is already set is kept and its names
        // become the tabs.
        if (menuItems == null) {
            menuItems = new ArrayList<GGTMenuVo.MenuItem>();
            for (int i = 0; i < tabNames.length; i++) {
                GGTMenuVo.MenuItem item = new GGTMenuVo.MenuItem();
                item.fname = tabNames[i];
                // The code is stored as text and parsed back to an int in onCheckedChanged and
                // createFragment.
                item.urlPath = String.valueOf(tabCodes[i]);
                menuItems.add(item);
            }
        }
        for (int i = 0; i < menuItems.size(); i++) {
            list.add(menuItems.get(i).fname);
        }
        header.setupTabs(this, 9, list);
        
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which matches no case and leaves currentIndex unchanged (0
            // on a fresh activity).
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 207:
                    // 207 is the market code of the 沪港通 tab (tabCodes); no tab is named "港股通".
                    currentIndex = list.indexOf("沪港通");
                    break;
                case 208:
                    currentIndex = list.indexOf("AH股");
                    break;
            }
            // indexOf returns -1 when the named tab is absent, for example AH股 missing from the
            // list, so the first tab is used instead.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
        header.selectTab(currentIndex, -1);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, int checkindex, boolean isChecked) {
        FragmentManager fm = this.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getTabTag(checkindex));

        // Only items with a positive countid are counted.
        if (this.menuItems.get(checkindex).countid > 0) {
            Functions.statisticsCount("", this.menuItems.get(checkindex).countid);
        }

        if (fragment != null) {
            if (isChecked) {
                fm.beginTransaction().show(fragment).commit();
                if (fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).show();
                currentIndex = checkindex;
            } else {
                fm.beginTransaction().hide(fragment).commit();

                if (fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).beforeHidden();
            }
        } else {// 如果没有则添加
            // An unchecked tab with no fragment needs nothing. A checked one gets a new fragment,
            // added under its tag so later switches find it.
            if (isChecked) {
                fragment = createFragment(checkindex);
                // createFragment returns null when urlPath is not a number; then nothing is added,
                // but currentIndex still moves.
                if (fragment != null) {
                    fm.beginTransaction().add(R.id.fragmentContent, fragment, getTabTag(checkindex)).commit();
                }
                currentIndex = checkindex;
            }
        }
        
        int code = 0;
        // The AH股 tab keeps code 0, and a non-numeric urlPath also falls back to 0, so both hide
        // the strip.
        if (!this.menuItems.get(checkindex).fname.equals("AH股")) {
            try {
                code = Integer.valueOf(this.menuItems.get(checkindex).urlPath);
            } catch (Exception ex) {
                code = 0;
            }
        }
        // Choosing 深港通 parses "2314", shows the strip and sets the container's bottom margin to
        // dip30 so the strip does not cover the list. Any other code hides the strip and sets the
        // margin back to 0.
        if(code == 207 || code == 2314 || code == 42 || code == 58 || code == 59) {
            if (volumeView.getVisibility() != View.VISIBLE) {
                volumeView.setVisibility(View.VISIBLE);
            }
            ((RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dip30);
        } else {
            volumeView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams()).bottomMargin = 0;
        }
    }

    /**
     * Tags depend only on the tab index, so they stay valid as long as the menu order does not
     * change.
     */
    private String getTabTag(int index) {
        return "dzh:TabGGT:" + index;
    }

    private Fragment createFragment(int index) {
        // Tabs are matched by display name, not by code, so renaming the AH股 entry would send it
        // down the market-list branch.
        if (menuItems.get(index).fname.equals("AH股")) {
            return AHParityListFragment.newInstance(new Bundle());
        } else {
            try {
                Bundle bundle = new Bundle();
                // Integer.valueOf throws on a non-numeric urlPath, and the catch turns that into a
                // null result.
                bundle.putParcelable("market_vo", new MarketVo(menuItems.get(index).fname, false, false, Integer.valueOf(menuItems.get(index).urlPath)));
                bundle.putBoolean("isNotShowMenuPopupWindow", true);
                return MarketListScreenFragment.newInstance(bundle);
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    @Override
    public void changeLookFace(ThemeMode themeMode) {
        // A null header means init has not run, so the fragment lookup is skipped too; only the
        // fragment at currentIndex is re-themed, and hidden tabs are not.
        if (header != null) {
            header.applyLookFace();
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(getTabTag(currentIndex));
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).changeLookFace(themeMode);
            }
        }
        if (themeMode == ThemeMode.BLACK) {
            rootView.setBackgroundColor(0xFF11141A);
        } else {
            rootView.setBackgroundColor(0xFFFFFFFF);
        }
        // The volume strip is re-themed even while hidden, so it matches when shown again.
        if (volumeView != null) {
            volumeView.changeLookFace(themeMode);
        }
    }
}

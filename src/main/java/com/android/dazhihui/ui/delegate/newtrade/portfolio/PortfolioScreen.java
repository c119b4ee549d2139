/*
 * Hosts four tab pages inside one activity and swaps between them whenever the bottom menu reports
 * a selection. init inflates the layout, finds the bottom widget and its four buttons, and
 * registers this activity as the widget's change listener. It then takes the support fragment
 * manager, asks the shared PortfolioApi instance to fetch its access token, and shows page 0. Each
 * page is looked up by a tag equal to its index and is created only when the manager has none, so
 * pages are hidden and shown rather than rebuilt. Theme changes are passed on to whichever page is
 * current.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PortfolioApi;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ClinicReportFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ConsultExpertFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.InvestGroupFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.PersonCenterFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.widge.PortfolioBottomWidget;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;

public class PortfolioScreen extends DelegateBaseActivity implements PortfolioBottomWidget.BottomMenuChangeListener {

    private PortfolioBottomWidget bottomWidget;

    /**
     * Button views are stored in the same order as the tab indices 0 to 3.
     */
    private View[] menuButtons;

    private FragmentManager fragmentManager;

    /**
     * Index most recently passed to switchFragment.
     */
    private int currentIndex;
    /**
     * Page now on screen; the next switch hides it, and changeLookFace forwards theme changes to
     * it.
     */
    private BaseFragment currentFragment;

    /**
     * 初始化页面
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.portfolio_main_layout);
        initViews();
        bindListeners();
        // The manager must be set before switchFragment(0), because switchFragment does nothing
        // while it is null.
        initFragmentManager();
        // The token request goes out before the first page appears; its reply fills in the keys
        // that PortfolioApi needs later to submit a diagnosis.
        PortfolioApi.getInstance().requestAccessToken();
        switchFragment(0);
    }

    private void initViews() {
        bottomWidget = (PortfolioBottomWidget) findViewById(R.id.bottom_tab_group);

        menuButtons = new View[4];
        menuButtons[0] = findViewById(R.id.bottom_menu_button_1);
        menuButtons[1] = findViewById(R.id.bottom_menu_button_2);
        menuButtons[2] = findViewById(R.id.bottom_menu_button_3);
        menuButtons[3] = findViewById(R.id.bottom_menu_button_4);

    }

    private void bindListeners() {
        bottomWidget.setBottomMenuButtonChangeedListener(this);
    }

    /*
     * 初始化fragment事务
     */
    private void initFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    /*
     * 根据传入的index参数来生成fragment
     */
    private BaseFragment createFragment(int index) {
        DelegateBaseFragment fragment;
        // Indices 0 to 3 each map to their own page; any other value gets the same page type as 0,
        // so index 7 builds an InvestGroupFragment.
        switch (index) {
            case 0:
                fragment = new InvestGroupFragment();
                break;
            case 1:
                fragment = new ConsultExpertFragment();
                break;
            case 2:
                fragment = new ClinicReportFragment();
                break;
            case 3:
                fragment = new PersonCenterFragment();
                break;
            default:
                fragment = new InvestGroupFragment();
                break;
        }
        return fragment;
    }

    /*
     * 切换fragment
     */
    private void switchFragment(int index) {
        currentIndex = index;
        // The outgoing page is captured before currentFragment is overwritten, so it can still be
        // hidden below.
        BaseFragment lastFragment = currentFragment;
        if (fragmentManager == null) {
            return;
        }
        currentFragment = findOrCreateFragment(fragmentManager, index);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // On the first switch there is no previous page, so nothing is hidden.
        if (lastFragment != null) {
            lastFragment.beforeHidden();
            ft.hide(lastFragment);
        }
        // A page found by tag has already been added and only needs showing; a new page is added
        // under the tag "" + index (for example "2"), which is what findOrCreateFragment looks up
        // next time.
        if (!currentFragment.isAdded()) {
            ft.add(R.id.main_content, currentFragment, "" + index);
        } else {
            ft.show(currentFragment);
        }
        if (currentFragment != null) {
            currentFragment.show();
        }
        // The hide, add and show steps all take effect together in this single commit.
        ft.commit();
    }

    private BaseFragment findOrCreateFragment(FragmentManager fm, int index) {
        // Tags are the decimal index strings set in switchFragment, so the tag for a page equals
        // its tab number.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag("" + index);
        if (fragment == null) {
            fragment = createFragment(index);
        }
        return fragment;
    }

    /*
     * 底部菜单切换回调，切换到对应的fragment
     */
    @Override
    public void onBottomMenuChanged(int index) {
        // Only indices 0 to 3 switch pages; any other index is ignored here, whereas
        // createFragment falls back to page 0.
        switch (index) {
            case 0:
                switchFragment(0);
                break;
            case 1:
                switchFragment(1);
                break;
            case 2:
                switchFragment(2);
                break;
            case 3:
                switchFragment(3);
                break;

            default:
                break;
        }
    }

    @Override
    protected void changeLookFace(ThemeMode themeMode) {
        super.changeLookFace(themeMode);
        if (currentFragment != null) {
            currentFragment.changeLookFace(themeMode);
        }
    }

}

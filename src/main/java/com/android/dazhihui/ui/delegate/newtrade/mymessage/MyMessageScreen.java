/*
 * Hosts a three-tab message screen: a header with a back action, three tab labels, and a content
 * area that shows one fragment per tab. A tab click repaints all three label backgrounds so only
 * the chosen one carries the underline shape, then calls showFragment. showFragment hides the
 * previously shown fragment and adds or re-shows the chosen one. Fragments are tagged with their
 * tab index as a string, so getOrCreateFragment finds one that was already added instead of
 * building a new instance. currentIndex and currentFragment are the state that onClick and
 * showFragment both read and update.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgProfitAndLoss;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.PosRemindFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 我的消息页面
 */

public class MyMessageScreen  extends DelegateBaseActivity implements View.OnClickListener ,DzhHeader.ChildClickListener,DzhHeader.HeaderListener{

    /**
     * Configured by initHeader through setup, which passes this activity as both the title
     * provider and the child-click listener.
     */
    private DzhHeader header;
    // 盈亏推送//账户提醒//持仓提醒
    private TextView profitAndloss, accountRemind, posRemind;
    // the current tab position on screen
    private int currentIndex;
    // fragment manager
    private FragmentManager fragmentManager;
    // the show fragment
    private BaseFragment currentFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters here. Views must be found before listeners and header setup use them, and
        // fragmentManager must be assigned before showFragment(0), which otherwise returns without
        // showing the first tab.
        super.init(savedInstanceState);
        this.setContentView(R.layout.mymessage_screen);
        initViews();
        bindListeners();
        initHeader();
        fragmentManager = getSupportFragmentManager();
        showFragment(0);
    }

    private void initViews(){
        // 自定义标题
        header = (DzhHeader) findViewById(R.id.main_header);
        profitAndloss = (TextView) findViewById(R.id.tv_profitandloss);
        accountRemind= (TextView) findViewById(R.id.tv_accountRemind);
        posRemind = (TextView) findViewById(R.id.tv_posRemind);

    }

    private void bindListeners(){
        profitAndloss.setOnClickListener(this);
        accountRemind.setOnClickListener(this);
        posRemind.setOnClickListener(this);
    }

    private void initHeader(){
        header.setup(this,this);
    }

    @Override
    public void getTitle(DzhHeader header) {

    }

    @Override
    public boolean OnChildClick(View v) {
        // The tag is cast to Integer, so every clickable header child must carry an Integer tag.
        // Tags other than 0 do nothing but are still reported as handled by returning true.
        switch ((Integer) v.getTag()) {
            // back button
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16424;
        config.title = "我的消息";
        config.listener = this;
    }

    /**
     * change look face
     *
     * @param tmode
     */
    @Override
    protected void changeLookFace(ThemeMode tmode) {
        super.changeLookFace(tmode);
        if (tmode != null) {
            // Both themes refresh the header the same way; a null theme or a header that has not
            // been found leaves it unchanged.
            switch (tmode) {
                case BLACK:
                    if (header != null)
                        header.changeLookFace();
                    break;
                case WHITE:
                    if (header != null)
                        header.changeLookFace();
                    break;
            }
        }
    }

    /**
     * create fragment
     *
     * @param fromWhichTab
     */
    private BaseFragment createFragment(int fromWhichTab) {
        DelegateBaseFragment fragment;
        // Any index outside 0..2 falls back to the profit/loss fragment, which showFragment then
        // tags with that index; for example, index 5 yields a profit/loss fragment tagged "5".
        switch (fromWhichTab) {
            case 0:
                fragment = new MsgProfitAndLoss();
                break;
            case 1:
                fragment = new MsgRemindFragment();
                break;
            case 2:
                fragment = new PosRemindFragment();
                break;
            default:
                fragment = new MsgProfitAndLoss();
                break;
        }
        return fragment;
    }

    /**
     * add fragment with index to preView,if could find fragment in fragment
     * manager with the index,then show and update show view into this fragment,if
     * not to new fragment and show it
     *
     * @param index : when the fragment add into fragment manager,the tag name is index
     */
    private void showFragment(int index) {
        // record previous fragment
        BaseFragment previousFragment = currentFragment;
        // Set before the manager check, so onClick's same-tab test reflects the requested tab even
        // if nothing is shown.
        currentIndex = index;
        // in case of manager is null,you can't operate it
        if (fragmentManager == null)
            return;
        // update show fragment
        currentFragment = getOrCreateFragment(fragmentManager, index);
        // Hiding the old fragment and adding or showing the new one go into one transaction, so
        // the content area switches in a single commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (previousFragment != null) {
            // before hidden fragment,you can do something in overwrite beforeHidden
            previousFragment.beforeHidden();
            transaction.hide(previousFragment);
        }
        // The first visit adds the fragment under its index tag, which is what lets
        // getOrCreateFragment find it later. Later visits only show it, keeping its view and
        // state.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.main_content, currentFragment, "" + currentIndex);
        } else {
            transaction.show(currentFragment);
        }
        // after show fragment,you can do something in overwrite show
        if (currentFragment != null)
            currentFragment.show();
        transaction.commit();
    }

    private BaseFragment getOrCreateFragment(FragmentManager fragmentManager, int index) {
        BaseFragment fragment;
        // The lookup uses the same string tag that showFragment assigns on add; for example, index
        // 1 looks for tag "1".
        BaseFragment findFragment = (BaseFragment) fragmentManager.findFragmentByTag("" + index);
        fragment = (findFragment == null) ? createFragment(index) : findFragment;
        return fragment;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_profitandloss:
                // Re-selecting the current tab returns early. Otherwise showFragment would hide
                // and show the same fragment in one transaction and rerun its hooks.
                if (currentIndex == 0) {
                    return;
                }
                profitAndloss.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
                accountRemind.setBackgroundResource(R.color.change_pos_button_bg);
                posRemind.setBackgroundResource(R.color.change_pos_button_bg);
                showFragment(0);
                break;
            case R.id.tv_accountRemind:
                if (currentIndex == 1) {
                    return;
                }
                profitAndloss.setBackgroundResource(R.color.change_pos_button_bg);
                accountRemind.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
                posRemind.setBackgroundResource(R.color.change_pos_button_bg);
                showFragment(1);
                break;
            case R.id.tv_posRemind:
                if (currentIndex == 2) {
                    return;
                }
                profitAndloss.setBackgroundResource(R.color.change_pos_button_bg);
                accountRemind.setBackgroundResource(R.color.change_pos_button_bg);
                posRemind.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
                showFragment(2);
                break;
        }

    }
}

package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Arrays;

/**
 * A trade screen whose pages are the items of a menu, one header tab each: the menu is chosen by
 * the title ("name_Mark"); a checked tab shows its page (createFragment with menuIndex set to it).
 */
public abstract class TradeBaseNewFragmentActivity extends TradeBaseFragmentActivity
        implements DzhHeader.CheckedChangeListener {
    protected String menuTitle;
    /** The pages' names; null when the title names no menu. */
    protected String[] menuItems;
    /** The page shown. */
    protected int menuIndex;
    protected Resources resources;

    @Override
    public void readExtras(Bundle extras) {
        menuTitle = titleText;
        resources = getResources();
        initMenuItems();
    }

    /** Sets menuItems for menuTitle. */
    protected abstract void initMenuItems();

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        super.createTitleObj(context, config);
        if (menuItems != null && menuItems.length > 1) {
            config.style |= DzhHeader.STYLE_TABS;
            config.checkedChangeListener = this;
        }
    }

    @Override
    public void getTitle(DzhHeader header) {
        if (menuItems != null) {
            header.setTabNames(Arrays.asList(menuItems));
        }
    }

    @Override
    public void onTabChecked(CompoundButton button, int checkedId, boolean isChecked) {
        if (isChecked && checkedId != menuIndex) {
            menuIndex = checkedId;
            showFragment(checkedId);
        }
    }
}

/*
 * Hosts the quote repurchase holdings and query screens, choosing a fragment by comparing
 * titleText with the menu string resources and passing the matching numeric request category in
 * its arguments. When the display mode is not 0, the header shows a right-hand icon that toggles
 * between list and card styles, except on the holdings screen. createTitleObj, showFragment and
 * OnChildClick each set that icon with the same rule: card for ORIGINAL, list otherwise.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 报价回购交易Activity
 */

public class OfferRepurchaseFragmentActivity extends TradeBaseFragmentActivity {

    /**
     * The id argument is ignored and the choice rests on titleText alone. An unmatched title
     * returns null.
     */
    @Override
    public BaseFragment createFragment(int id) {
        BaseFragment mFragment = null;
        Bundle bundle = new Bundle();
        String tag = titleText;
        if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC))) {
            mFragment = new OfferRepurchaseHoldFragment();
            bundle.putInt("category", 12410);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_CD))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12286);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12210);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12194);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12418);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12340);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
            // The two history menus send the same category 12290 and also pass the title as
            // name_Mark.
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", titleText);
            mFragment.setArguments(bundle);
        } else if (tag.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            mFragment = new OfferRepurchaseQueryFragment();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", titleText);
            mFragment.setArguments(bundle);
        }
        return mFragment;
    }

    /**
     * After the superclass shows the fragment, the right icon is refreshed. Holdings gets none,
     * and display mode 0 leaves the header untouched.
     */
    @Override
    protected void showFragment(int id) {
        super.showFragment(id);
        if (AppConfig.getDisplayMode() != 0) {
            if (currentFragment instanceof OfferRepurchaseHoldFragment) {
                header.setRightImage(null);
            } else {
                if (chartStyle == ChartStyle.ORIGINAL) {
                    header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else {
                    header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
            }
        }
    }
    @Override
    public void createTitleObj(Context paramContext, DzhHeader.TitleConfig titleConfig) {
        // The holdings title is excluded here just as it is in showFragment, so it always gets the
        // plain style 40 without an icon.
        if (AppConfig.getDisplayMode() != 0 && !(titleText.equals(getResources().getString(R.string.OfferRepurchaseMenu_CC)))) {
            titleConfig.style = 8232;
            if (chartStyle == ChartStyle.ORIGINAL) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
            }
        } else {
            titleConfig.style = 40;
        }
        titleConfig.title = titleText;
        titleConfig.listener = this;
    }
    @Override
    public boolean OnChildClick(View paramView){
        int position = (Integer)paramView.getTag();
        if (position == 0) {
            finish();
        } else if (position == 3) {
            // toggle between list and card style
            AppConfig.getInstance().setChartStyle(1 - chartStyle.getValue());
            // Reads the style back from AppConfig rather than computing it locally. With value 0
            // the expression stores 1, and with 1 it stores 0. The new icon and style are then
            // pushed to a table fragment if one is showing.
            chartStyle = AppConfig.getInstance().getChartStyle();
            if (chartStyle == ChartStyle.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            if ((currentFragment != null) && ((currentFragment instanceof TradeTableBaseFragment))) {
                ((TradeTableBaseFragment) currentFragment).setViewStyle(chartStyle);
            }
        }
        return false;
    }
}

/*
 * Hosts a single margin query fragment for the query category held by the base activity, and sets
 * up the header to match. Most categories get a style icon whose click flips the stored chart
 * style and passes it to the current table fragment. A fixed set of categories, plus one more when
 * hk_type is 2, get a plain header. The hk_type extra is read before the base setup runs.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.ConfigUtil;

public class MarginQueryActivity extends TradeBaseFragmentActivity {

    private int hkType = 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing hk_type gives 0, which only matters for category 12416.
            hkType = bundle.getInt("hk_type");
        }
        super.init(savedInstanceState);
    }

    @Override
    public BaseFragment createFragment(int position) {
        BaseFragment page = null;
        // Only position 1 produces a fragment; any other position returns null.
        switch (position) {
            case 1:
                page = new MarginQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", category);
                if (extrasBundle != null) {
                    // Both flags are copied from the launching extras with false as default, so a
                    // missing extra counts as false.
                    bundle.putBoolean("special_flag", extrasBundle.getBoolean("special_flag", false));
                    bundle.putBoolean("CHOICE_TYPE", extrasBundle.getBoolean("CHOICE_TYPE", false));
                }
                page.setArguments(bundle);
                break;
        }
        return page;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // 这些查询不提供显示风格切换
        if (category == 12152 || category == 12154 || category == 12368 || category == 12892 || category == 12370 || (category == 12416 && hkType == 2)) {
            config.style = 40;
        } else {
            if (ConfigUtil.isPad()) {
                config.style = 8232;
            } else {
                config.style = 40;
            }
            chartStyle = AppConfig.getInstance().getChartStyle();
            if (chartStyle == ChartStyle.ORIGINAL) {
                config.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                config.rightImage = getResources().getDrawable(R.drawable.list);
            }
        }
        config.title = titleText;
        config.listener = this;
    }

    @Override
    public boolean OnChildClick(View v) {
        int cmd = (Integer) v.getTag();
        if (cmd == 0) {
            finish();
        } else if (cmd == 3) {
            // 1 - value turns 0 into 1 and 1 into 0. The style is read back from AppConfig and
            // passed to the fragment only if it is a TradeTableBaseFragment.
            AppConfig.getInstance().setChartStyle(1 - chartStyle.getValue());
            chartStyle = AppConfig.getInstance().getChartStyle();
            if (chartStyle == ChartStyle.ORIGINAL) {
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
            if (currentFragment != null) {
                if (currentFragment instanceof TradeTableBaseFragment) {
                    ((TradeTableBaseFragment) currentFragment).setViewStyle(chartStyle);
                }
            }
        }
        return false;
    }

}

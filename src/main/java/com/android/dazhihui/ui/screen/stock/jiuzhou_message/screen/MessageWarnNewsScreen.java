/*
 * Tabbed alert-message screen built on TradeTabBaseActivity. Tab names come from the msg_warn_news
 * array, and each recognised name gets a WarnFragment told which message type to show. The
 * intent's "type" extra picks the opening tab.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment.WarnFragment;

import java.util.ArrayList;

/**
 * 消息系统--预警消息标签页
 */
public class MessageWarnNewsScreen extends TradeTabBaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Hides divide_line1 after super.init has run.
        findViewById(R.id.divide_line1).setVisibility(View.GONE);
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.xxzx);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.msg_warn_news;
    }

    /**
     * Maps the requested message type to a tab index: type 0 opens tab 0, type 10 opens tab 1, and
     * any other type or missing extras fall back to the base class choice. This matches
     * loadFragments only while the two tab names appear in that order in msg_warn_news.
     */
    @Override
    public int getInitialTabIndex() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int type = bundle.getInt("type", 0);
            if (type == 0) {
                return 0;
            } else if (type == 10) {
                return 1;
            }
        }
        return super.getInitialTabIndex();
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        String gjyj = getResources().getString(R.string.gjyj);
        String xgdk = getResources().getString(R.string.xgztdk);
        String[] arrays = getTabNames();

        if (arrays == null || arrays.length == 0)
            return;
        // Fragments are added in tab-name order. A name that matches neither string adds nothing,
        // so the fragment list can be shorter than the tab list.
        for (String strTab : arrays) {
            if (strTab.equals(gjyj)) {
                Fragment fragment = new WarnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            } else if (strTab.equals(xgdk)) {
                Fragment fragment = new WarnFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 10);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
    }
}

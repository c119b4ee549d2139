/*
 * Hosts the trade fragments opened from the transfer menu, reading the screen id, code, account
 * and market type from the launch bundle. readExtras fills the fields that createFragment copies
 * into each fragment's arguments. The market type decides whether the header gets a switchable
 * right image. Tapping that image flips the shared chart style between its two values and passes
 * the new style to the current fragment when it is a table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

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

public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {
    private int screenId = 0;
    private String stockCode;  // 股票代码
    private String accountNo;
    private int markType;      // 市场类型

    /**
     * getInt returns 0 for a missing key, so a bundle without mark_type gives the plain style-40
     * header.
     */
    public void readExtras(Bundle paramBundle) {
        this.screenId = paramBundle.getInt("screenId");
        this.stockCode = paramBundle.getString("scode");
        this.accountNo = paramBundle.getString("saccount");
        this.markType = paramBundle.getInt("mark_type");
    }



    /**
     * Only indexes 1, 2 and 9 create a fragment, and any other index returns null. Index 1
     * receives only the category, while 2 and 9 also receive screenId, code and account.
     */
    public BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        Bundle fragmentBundle;

        switch(index) {
            case 1:
                fragment = new ThreeTradeTableFragment();
                fragmentBundle = new Bundle();
                fragmentBundle.putInt("category", category);
                fragment.setArguments(fragmentBundle);
                break;
            case 2:
                fragment = new ThreeTradeEntrust();
                fragmentBundle = new Bundle();
                fragmentBundle.putInt("category", category);
                fragmentBundle.putInt("screenId", screenId);
                fragmentBundle.putString("scode", stockCode);
                fragmentBundle.putString("saccount", accountNo);
                fragment.setArguments(fragmentBundle);
                break;
            case 9:
                fragment = new ThreeTradeEntrustNew();
                fragmentBundle = new Bundle();
                fragmentBundle.putInt("category", category);
                fragmentBundle.putInt("screenId", screenId);
                fragmentBundle.putString("scode", stockCode);
                fragmentBundle.putString("saccount", accountNo);
                fragment.setArguments(fragmentBundle);
                break;
        }
        return fragment;
    }

    public void createTitleObj(Context paramContext, DzhHeader.TitleConfig titleConfig) {
        // Market type 1 uses style 8232 when the extended header is on and 40 otherwise. Its right
        // image shows the card icon for the original chart style and the list icon for the other.
        // Every other type gets style 40 with no image.
        if (this.markType == 1) {
            if ((AppConfig.useExtendedHeader())) {
                titleConfig.style = 8232;
            } else {
                titleConfig.style = 40;
            }
            if (this.chartStyle == ChartStyle.ORIGINAL) {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
            } else {
                titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
            }
        } else  {
            titleConfig.style = 40;
        }
        titleConfig.title = this.titleText;
        titleConfig.listener = this;
    }

    public boolean OnChildClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:  // Back
                finish();
                break;
            // Tag 3 is the right image. 1 - value flips 0 to 1 and 1 to 0, the new style is read
            // back from AppConfig, and the icon is swapped to match.
            case 3:
                AppConfig.getInstance().setChartStyle(1 - this.chartStyle.getValue());
                this.chartStyle = AppConfig.getInstance().getChartStyle();
                if (this.chartStyle == ChartStyle.ORIGINAL) {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.card));
                } else {
                    this.header.setRightImage(getResources().getDrawable(R.drawable.list));
                }
                // Only table fragments are told the new style; other fragments keep their layout.
                if ((this.currentFragment != null) && (this.currentFragment instanceof TradeTableBaseFragment)) {
                    ((TradeTableBaseFragment)this.currentFragment).setViewStyle(this.chartStyle);
                }
                break;
        }
        return false;
    }
}

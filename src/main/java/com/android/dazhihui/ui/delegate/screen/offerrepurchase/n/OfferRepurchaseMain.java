/*
 * Hosts the offer-repurchase home screen; createFragment always returns an
 * OfferRepurchaseMainFragment with category 12190, whatever type is asked for. The header's right
 * button depends on the app code: under 8635 it shows a settings icon and opens
 * OfferRepurchaseSetting, and elsewhere it shows a help icon that opens protocolUrl in
 * BrowserActivity.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 场内回购入口
 */
public class OfferRepurchaseMain extends TradeBaseFragmentActivity{

    /**
     * Loaded through the nexturl extra when the right header button is tapped outside app code
     * 8635.
     */
    private final String protocolUrl = "http://buyback.example:8901/buyback/buyback.html";

    @Override
    public BaseFragment createFragment(int type) {
        Bundle bundle = new Bundle();
        BaseFragment fragment = new OfferRepurchaseMainFragment();
        bundle.putInt("category", 12190);
        fragment.setArguments(bundle);

        return fragment;
    }

    //8635 右侧按钮进入设置，其余进入说明
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config){
        config.style = 8232;
        config.title = titleText;
        config.listener = this;
        if (AppConfig.getAppCode() == 8635){
            config.rightImage = getResources().getDrawable(R.drawable.push_setting);
        }else{
            config.rightImage = getResources().getDrawable(R.drawable.offer_question);
        }
    }

    @Override
    public boolean OnChildClick(View view){
        // Tag 0 closes the screen and tag 3 is the right button; other tags do nothing, and false
        // is returned in every case.
        int id = ((Integer)view.getTag()).intValue();
        if(id == 0) {
            finish();
        } else if(id == 3) {
            if (AppConfig.getAppCode() == 8635){
                startActivity(OfferRepurchaseSetting.class);
            }else{
                Bundle bundle = new Bundle();
                bundle.putString("nexturl",protocolUrl);//协议和说明跳转
                startActivity(BrowserActivity.class, bundle);
            }
        }
        return false;
    }

}

/*
 * Click handler for confirming, which calls HomeActivity.goBack on its activity, so confirming and
 * going back run the same code here.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeConfirmListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeConfirmListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        HomeActivity.goBack(this.activity);
    }
}

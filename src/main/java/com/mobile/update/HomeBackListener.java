/*
 * Click handler that goes back by calling HomeActivity.goBack with the activity given at
 * construction, the same call HomeConfirmListener makes.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeBackListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeBackListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        HomeActivity.goBack(this.activity);
    }
}

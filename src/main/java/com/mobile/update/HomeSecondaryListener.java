/*
 * Click handler that delegates entirely to the static HomeActivity.performSecondaryAction, passing
 * the activity it was built with.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeSecondaryListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeSecondaryListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        HomeActivity.performSecondaryAction(this.activity);
    }
}

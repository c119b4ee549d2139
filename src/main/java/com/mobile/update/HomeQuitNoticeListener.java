/*
 * Click handler that calls quitNotice on the host of its HomeActivity, fetching the host through
 * getHost each time it is clicked.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeQuitNoticeListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeQuitNoticeListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.getHost().quitNotice();
    }
}

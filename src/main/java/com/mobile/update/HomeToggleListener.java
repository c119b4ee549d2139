/*
 * Click handler that passes the activity's expandable view to HomeActivity.setExpanded with a
 * constant true, so it only ever expands and never collapses.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeToggleListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeToggleListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        HomeActivity.setExpanded(this.activity, HomeActivity.getExpandableView(this.activity), true);
    }
}

/*
 * Click handler that calls dismiss on DialogManager's shared instance; it does not use the
 * activity passed to its constructor.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeDismissListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeDismissListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        DialogManager.getInstance().dismiss();
    }
}

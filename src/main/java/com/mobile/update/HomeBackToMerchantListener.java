/*
 * Click handler whose only action is to call ArgChecker.checkPair with the fixed strings
 * "HomeActivity" and "back to merchant"; the stored activity is not used.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeBackToMerchantListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeBackToMerchantListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        ArgChecker.checkPair("HomeActivity", "back to merchant");
    }
}

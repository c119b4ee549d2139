/*
 * Click handler that reads the activity's input field when clicked and sends that text through
 * BankCardBalanceQueryRequester. It passes the activity for both of the context arguments, along
 * with the activity's submit handler.
 */
package com.mobile.update;

import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;

public class HomeSubmitListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeSubmitListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        BankCardBalanceQueryRequester.send(HomeActivity.getInputView(this.activity).getText().toString(), "", 6, this.activity, this.activity, HomeActivity.getSubmitHandler(this.activity));
    }
}

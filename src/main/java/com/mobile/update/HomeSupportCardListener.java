/*
 * Click handler that opens SupportCardActivity inside the host of the HomeActivity and then closes
 * the current dialog. The intent carries tranType "1" and FLAG_ACTIVITY_CLEAR_TOP. It is passed to
 * the host's changeSubActivity rather than started directly.
 */
package com.mobile.update;

import android.content.Intent;
import android.view.View;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;
import com.unionpay.upomp.lthj.plugin.ui.SupportCardActivity;

public class HomeSupportCardListener implements View.OnClickListener {
    final HomeActivity activity;

    public HomeSupportCardListener(HomeActivity a) {
        this.activity = a;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, SupportCardActivity.class);
        intent.putExtra("tranType", "1");
        // The dialog is dismissed only after the host has switched screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.getHost().changeSubActivity(intent);
        DialogManager.getInstance().dismiss();
    }
}

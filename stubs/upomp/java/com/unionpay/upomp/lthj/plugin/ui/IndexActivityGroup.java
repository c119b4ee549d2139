/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * IndexActivityGroup: the plugin's outer screen; backToMerchant leaves the plugin.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.os.Bundle;

public class IndexActivityGroup extends Activity {
    public static IndexActivityGroup instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /** Ends the payment and returns to the merchant app. */
    public void backToMerchant() {
        finish();
    }
}

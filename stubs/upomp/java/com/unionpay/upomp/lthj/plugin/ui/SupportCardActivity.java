/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * SupportCardActivity: the plugin's list of supported cards.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;

public class SupportCardActivity extends Activity {
}

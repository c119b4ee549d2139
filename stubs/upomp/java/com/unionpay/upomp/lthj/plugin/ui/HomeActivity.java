/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * HomeActivity: the plugin's home screen, with a card-number input, an expandable part, a
 * submit handler and the plugin host it runs in; the static accessors are the ones the app's
 * click listeners (com.mobile.update.Home*Listener) call.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobile.update.PluginHost;

public class HomeActivity extends Activity {
    private PluginHost host;
    private EditText inputView;
    private View expandableView;
    private final Handler submitHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = new PluginHost(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        inputView = new EditText(this);
        expandableView = new LinearLayout(this);
        expandableView.setVisibility(View.GONE);
        root.addView(inputView);
        root.addView(expandableView);
        setContentView(root);
    }

    public PluginHost getHost() {
        return host;
    }

    public static void goBack(HomeActivity activity) {
        activity.finish();
    }

    /** The screen's second action; the stand-in models none. */
    public static void performSecondaryAction(HomeActivity activity) {
    }

    public static EditText getInputView(HomeActivity activity) {
        return activity.inputView;
    }

    public static Handler getSubmitHandler(HomeActivity activity) {
        return activity.submitHandler;
    }

    public static View getExpandableView(HomeActivity activity) {
        return activity.expandableView;
    }

    public static void setExpanded(HomeActivity activity, View view, boolean expanded) {
        view.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}

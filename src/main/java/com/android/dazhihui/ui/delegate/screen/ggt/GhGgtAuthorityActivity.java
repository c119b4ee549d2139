package com.android.dazhihui.ui.delegate.screen.ggt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;

/**
 * Where a customer without Hong Kong connect rights is sent from the order form: how to have the
 * 沪港通 (sh_sz_type 0) or 深港通 (1) right opened, which the broker does at its counter.
 */
public class GhGgtAuthorityActivity extends DelegateBaseActivity {
    public static void start(Activity activity, int shSzType) {
        Intent intent = new Intent(activity, GhGgtAuthorityActivity.class);
        intent.putExtra("sh_sz_type", shSzType);
        activity.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText("开通" + (getIntent().getIntExtra("sh_sz_type", 0) == 1 ? "深港通" : "沪港通")
                + "交易权限需满足证券资产不低于50万元等条件，请携带身份证件到营业部办理。");
        setContentView(text);
    }
}

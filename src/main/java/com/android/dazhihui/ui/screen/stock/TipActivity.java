package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * A small dialog-styled notice chosen by the extra "type"; its button closes it.
 * Type 32: the self-stock list is full (100 stocks). Type 6: a fund-company account is needed; with
 * "directopen" the button goes on to open one at the company fundcompanycode (FundOpenFormNew), else to
 * the companies to choose one from (FundAccountMenu, given this notice's extras).
 */
public class TipActivity extends Activity {
    public static final int TYPE_SELF_STOCK_FULL = 32;
    public static final int TYPE_FUND_ACCOUNT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tip_activity);
        final int type = getIntent().getIntExtra("type", 0);
        TextView text = (TextView) findViewById(R.id.tip_text);
        if (type == TYPE_SELF_STOCK_FULL) {
            text.setText(R.string.tip_self_stock_full);
        } else if (type == TYPE_FUND_ACCOUNT) {
            text.setText(R.string.tip_fund_account);
        }
        findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = getIntent().getExtras();
                if (type == TYPE_FUND_ACCOUNT && extras != null && extras.getBoolean("directopen")) {
                    startActivity(new android.content.Intent(TipActivity.this, com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew.class)
                            .putExtra("cid", extras.getString("fundcompanycode")).putExtra("cname", extras.getString("fundcompanyname"))
                            .putExtra("str6225", extras.getString("str6225")));
                } else if (type == TYPE_FUND_ACCOUNT) {
                    startActivity(new android.content.Intent(TipActivity.this, com.android.dazhihui.ui.delegate.screen.fundnew.FundAccountMenu.class).putExtras(getIntent()));
                }
                finish();
            }
        });
    }
}

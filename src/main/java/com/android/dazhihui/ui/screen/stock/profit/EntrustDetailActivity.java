/*
 * Shows an offline entrust account just created. The title and the amount field are filled from
 * the starting intent's entrustName and entrustAmount extras, and the header's left button closes
 * the screen.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/** An offline entrust account just created: its company name and amount (extras entrustName, entrustAmount). */
public class EntrustDetailActivity extends BaseActivity {

    @Override
    protected void init(Bundle bundle) {
        // The layout must be set before the findViewById calls below. A missing extra gives null,
        // which leaves that view's text empty.
        setContentView(R.layout.entrust_detail_activity);
        ((TextView) findViewById(R.id.activity_title)).setText(getIntent().getStringExtra("entrustName"));
        ((TextView) findViewById(R.id.et_money_amount)).setText(getIntent().getStringExtra("entrustAmount"));
        findViewById(R.id.head_menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

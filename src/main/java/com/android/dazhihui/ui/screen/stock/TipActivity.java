package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * A small dialog-styled notice chosen by the extra "type"; its button closes it.
 * Type 32: the self-stock list is full (100 stocks).
 */
public class TipActivity extends Activity {
    public static final int TYPE_SELF_STOCK_FULL = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tip_activity);
        int type = getIntent().getIntExtra("type", 0);
        TextView text = (TextView) findViewById(R.id.tip_text);
        if (type == TYPE_SELF_STOCK_FULL) {
            text.setText(R.string.tip_self_stock_full);
        }
        findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

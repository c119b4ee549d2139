/*
 * Fills the detail page of one cleared stock from the EmptyAccountData in the emptydata extra. It
 * writes the name and code, the dates and days held, the profit and its rate, and the cost and the
 * money in and out into four text views. The header's left button closes the page.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.screen.BaseActivity;

/** One cleared stock of the capital analysis (the Parcelable extra emptydata): its dates, days held, profit and money flows. */
public class EmptyStockMsgActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.empty_stock_msg_activity);
        // The starting intent must carry this extra, because every line below reads from it.
        EmptyAccountData data = getIntent().getParcelableExtra("emptydata");
        ((TextView) findViewById(R.id.tv_name)).setText(data.getStockName() + " " + data.getStockCode());
        ((TextView) findViewById(R.id.tv_emptyDate)).setText("建仓 " + data.getBeginBuyDate() + "  清仓 " + data.getEmptyPosDate()
                + "  持仓 " + data.getHoldPosDays() + " 天");
        ((TextView) findViewById(R.id.tv_profitAndLoss)).setText("盈亏 " + data.getProfitAndLoss() + "  " + data.getProfitAndLossScale() + "%");
        ((TextView) findViewById(R.id.tv_holdPosDays)).setText("成本价 " + data.getTradeCost() + "  累计投入 " + data.getCumInput()
                + "  累计收回 " + data.getCumIncome());
        findViewById(R.id.head_menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

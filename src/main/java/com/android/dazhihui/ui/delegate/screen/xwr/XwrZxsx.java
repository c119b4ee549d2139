/*
 * Shows a one-screen notice chosen by the type extra. Its submit opens CashBaoQuirys for the
 * signing step, with id_Mark 12376, name_Mark 小微融协议签署 and isxwrsign true.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/**
 * Credit authorization (征信授信) of the micro-loan: type 1 before a risk evaluation, 2 after one. Its
 * 确认 goes on to the agreement's signing (12376).
 */
public class XwrZxsx extends TradeFormActivity {
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The layout must be in place before tv_content is looked up. Type 1 gets the
        // risk-evaluation notice. Any other value gets the credit-record notice, including a
        // missing extra, which reads as 2.
        showForm(R.layout.xwr_zxsx);
        ((TextView) findViewById(R.id.tv_content)).setText(extras.getInt("type", 2) == 1
                ? "您尚未进行风险测评，授信前请先完成风险测评。" : "征信授信将查询您的征信记录，确认后进入协议签署。");
    }

    @Override
    protected void submit() {
        Intent intent = new Intent(this, CashBaoQuirys.class);
        intent.putExtra("id_Mark", 12376);
        intent.putExtra("name_Mark", "小微融协议签署");
        intent.putExtra("isxwrsign", true);
        startActivity(intent);
    }

    /**
     * Empty because this screen sends no request of its own.
     */
    @Override
    protected void onReply(Request req, TradeResult result) {
    }

    @Override
    protected String title() {
        return "征信授信";
    }
}

package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.util.Functions;

/**
 * 提前购回: a held repo contract, as its holdings card hands it over ("name_Mark", "code_mark",
 * "callback" the contract no., "account", "mark_rate", "mark_start_date", "mark_end_date",
 * "repurchase_amount"), and the amount to repurchase early. 确定 books the early termination as a
 * reservation (12404: 1019, 1800, 1040), which the reservation queries list until it is cancelled.
 * Opened without a contract (from the home page) it shows the holdings to pick one from.
 */
public class OfferRepurchaseAdvanceActivity extends TradeFormActivity {
    protected EditText amountEdit;
    protected TradeRequest2 request;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showForm(R.layout.offerrepurchase_contract_layout);
        amountEdit = (EditText) findViewById(R.id.amount_et);
        showContract();
    }

    /** 确定: sends the order. */
    @Override
    protected void submit() {
        request = send(createOrder());
    }

    /** Fills the form. */
    protected void showContract() {
        if (extras.getString("callback") == null) {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", getString(R.string.OfferRepurchaseMenu_CC));
            startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.product_tv)).setText(extras.getString("name_Mark") + "(" + extras.getString("code_mark") + ")  " + extras.getString("callback"));
        ((TextView) findViewById(R.id.info_tv)).setText(extras.getString("mark_start_date") + " - " + extras.getString("mark_end_date") + "  " + extras.getString("mark_rate") + "%");
        amountEdit.setText(extras.getString("repurchase_amount"));
    }

    /** The order 确定 sends. */
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12404").put("1019", Functions.toSafeString(extras.getString("account")))
                .put("1800", extras.getString("callback")).put("1040", amountEdit.getText().toString());
    }

    /** A successful reply to req. */
    protected void onReply(Request req, TradeResult result) {
        if (req == request) {
            promptTrade("提交成功，委托编号：" + result.getString(0, "1042", ""));
        }
    }

    @Override
    protected String title() {
        return extras.getString("title", "报价回购");
    }
}

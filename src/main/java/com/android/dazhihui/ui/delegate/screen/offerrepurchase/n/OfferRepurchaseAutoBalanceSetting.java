/*
 * The parent's contract display is replaced by a state query of the repo agreement, and its order
 * by a request that sets the amount. onReply fills the two text views from the state reply. After
 * an order's reply, it shows the message and queries the state again so the new amount appears.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 保留额度设置: the repo agreement (12376, 1026 = 1) with the amount the repo may use (6007) and the
 * amount used (6008); 确定 sets a new amount (12376, 1026 = 5, 6007).
 */
public class OfferRepurchaseAutoBalanceSetting extends OfferRepurchaseAdvanceActivity {
    private TradeRequest2 stateRequest;

    @Override
    protected void showContract() {
        // The parent's init calls this, so the form shows the server's state rather than extras.
        // No contract extra is needed, so this screen is never redirected to the holdings.
        stateRequest = send(TradeManager.createRequest("12376").put("1026", "1"));
    }

    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12376").put("1026", "5").put("6007", amountEdit.getText().toString());
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        // A 1863 value of "1" shows as 已签署; any other value, including a missing one, shows as
        // 未签署.
        if (req == stateRequest) {
            ((TextView) findViewById(R.id.product_tv)).setText(result.getString(0, "1862", "") + "  " + ("1".equals(result.getString(0, "1863", "")) ? "已签署" : "未签署"));
            ((TextView) findViewById(R.id.info_tv)).setText("可用额度 " + result.getString(0, "6007", "") + "  已用 " + result.getString(0, "6008", ""));
        } else if (req == request) {
            promptTrade(result.getString(0, "1208", ""));
            // Querying again after an order refreshes the amounts shown.
            showContract();
        }
    }
}

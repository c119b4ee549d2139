package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.util.Functions;

/**
 * 续作: the held repo contract of the holdings card (same extras as 提前购回, with "account_type")
 * renewed at its end (12412: 1021, 1019, 1800, 1040 the amount, 1688 = 1).
 */
public class OfferrepurchaseContinueActivity extends OfferRepurchaseAdvanceActivity {
    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12412").put("1021", Functions.toSafeString(extras.getString("account_type")))
                .put("1019", Functions.toSafeString(extras.getString("account"))).put("1800", extras.getString("callback"))
                .put("1040", amountEdit.getText().toString()).put("1688", "1");
    }
}

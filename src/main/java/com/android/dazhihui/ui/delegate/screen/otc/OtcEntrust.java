package com.android.dazhihui.ui.delegate.screen.otc;

import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;

import java.util.Map;

/**
 * An OTC or wealth product's order, "type" 1 buying it for an amount (认购 or 申购, the row's 1111) or 2
 * redeeming shares: the product's row ("row": 1090 code, 1091 name, 1094 NAV, 1093 the least amount,
 * 1092 the shares held); 确定 sends it (12856: 1026 the type, 1090, 1040).
 */
public class OtcEntrust extends OfferRepurchaseAdvanceActivity {
    private Map<String, String> row;

    @Override
    @SuppressWarnings("unchecked")
    protected void showContract() {
        row = (Map<String, String>) extras.getSerializable("row");
        boolean buy = extras.getInt("type") == 1;
        ((TextView) findViewById(R.id.product_tv)).setText(row.get("1091") + "(" + row.get("1090") + ")");
        ((TextView) findViewById(R.id.info_tv)).setText("净值 " + row.get("1094") + "  "
                + (buy ? "起购金额 " + row.get("1093") : "持有份额 " + row.get("1092")));
        amountEdit.setHint(buy ? "金额" : "份额");
    }

    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12856").put("1026", String.valueOf(extras.getInt("type")))
                .put("1090", row.get("1090")).put("1040", amountEdit.getText().toString());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String title() {
        return extras.getInt("type") == 1 ? ((Map<String, String>) extras.getSerializable("row")).get("1111") : "赎回";
    }
}

package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;

import java.util.Map;

/**
 * A tender offer's declaration, "type" 1 预受要约 or 2 解除预受: the offer's row ("row": 1036 its code,
 * 1037 name, 1041 price, 1061 the shares that may accept it, or 1040 those that have) and the quantity;
 * 确定 sends it (12844: 1026 the type, 1036, 1040).
 */
public class TenderOfferEntrust extends OfferRepurchaseAdvanceActivity {
    private Map<String, String> row;

    @Override
    @SuppressWarnings("unchecked")
    protected void showContract() {
        row = (Map<String, String>) extras.getSerializable("row");
        boolean accept = extras.getInt("type") == 1;
        ((TextView) findViewById(R.id.product_tv)).setText(row.get("1037") + "(" + row.get("1036") + ")");
        ((TextView) findViewById(R.id.info_tv)).setText("要约价格 " + row.get("1041") + "  "
                + (accept ? "可预受 " + row.get("1061") : "已预受 " + row.get("1040")));
        amountEdit.setHint("数量");
    }

    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest("12844").put("1026", String.valueOf(extras.getInt("type")))
                .put("1036", row.get("1036")).put("1040", amountEdit.getText().toString());
    }

    @Override
    protected String title() {
        return extras.getInt("type") == 1 ? "预受要约" : "解除预受";
    }
}

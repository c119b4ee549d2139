package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;

/**
 * A new third-board share's subscription ("type" 0x1001, 22082) or enquiry (0x1002, 22080): the share
 * ("scode", "name") at its price ("sPrice") and the quantity asked for; the same one-request form as the
 * repo's early end.
 */
public class ThreeTradeIPOPurchase extends OfferRepurchaseAdvanceActivity {
    @Override
    protected void showContract() {
        ((TextView) findViewById(R.id.product_tv)).setText(extras.getString("name", "") + "(" + extras.getString("scode", "") + ")");
        ((TextView) findViewById(R.id.info_tv)).setText(extras.getString("sPrice", ""));
        amountEdit.setHint("数量");
    }

    @Override
    protected TradeResult createOrder() {
        return TradeManager.createRequest(extras.getInt("type") == 0x1002 ? "22080" : "22082").put("1021", "9")
                .put("1036", extras.getString("scode", "")).put("1041", extras.getString("sPrice", ""))
                .put("1040", amountEdit.getText().toString());
    }

    @Override
    protected String title() {
        return getString(extras.getInt("type") == 0x1002 ? R.string.ThreeTradeSharePurchaseMenu_XJ : R.string.ThreeTradeSharePurchaseMenu_SG);
    }
}

/*
 * Builds an option order on the shared form. The code field's watcher sends a contract lookup once
 * eight characters are typed, and its reply fills the info line and the price. Submit sends the
 * order. Both replies come back through onReply, told apart by the request objects kept in fields.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * An option order: "postype" 0 buys, 1 sells ("type" 0, an ordinary order). An 8-digit contract code
 * fetches the contract (12566: name, last price, which fills the price, and the cash available);
 * 开仓/平仓 opens or closes a position; 确定 sends the order (12570: 2285, 1026, 6252, 1041, 1040).
 */
public class StockOptionsPosActivity extends StockOptionsForm {
    /**
     * Each field holds the latest request of its kind, and onReply compares by identity. A lookup
     * reply that a newer lookup has replaced matches neither field and is ignored.
     */
    private TradeRequest2 contractRequest, orderRequest;

    private boolean sells() {
        return extras.getInt("postype") == 1;
    }

    @Override
    protected String title() {
        return sells() ? "期权卖出" : "期权买入";
    }

    @Override
    protected void initForm() {
        label(codeEdit, "合约代码");
        label(priceEdit, "委托价格");
        label(amountEdit, "委托数量（张）");
        modes("开仓", "平仓");
    }

    @Override
    protected void codeChanged(String code) {
        // The info line is cleared on every edit, so a contract name never stays next to a changed
        // code.
        infoText.setText("");
        // Only an exact length of 8 sends 12566. For example, "1000123" (7 characters) just clears
        // the line, and typing an eighth digit sends the lookup.
        if (code.length() == 8) {
            contractRequest = send(TradeManager.createRequest("12566").put("2285", code));
        }
    }

    @Override
    protected void submit() {
        // 1026 is the direction from "postype" (sell "1", buy "0"). 6252 is the open/close choice
        // through mode() (开仓 "0", 平仓 "1").
        orderRequest = send(TradeManager.createRequest("12570").put("2285", codeEdit.getText().toString())
                .put("1026", sells() ? "1" : "0").put("6252", mode())
                .put("1041", priceEdit.getText().toString()).put("1040", amountEdit.getText().toString()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        if (req == contractRequest) {
            infoText.setText(result.getString(0, "1037") + "  最新价 " + result.getString(0, "1181") + "  可用资金 " + result.getString(0, "1078"));
            // The contract's last price replaces any price already typed.
            priceEdit.setText(result.getString(0, "1181"));
        } else if (req == orderRequest) {
            promptTrade(result.getString(0, "1208") + "，委托编号：" + result.getString(0, "1042"));
            // Only the quantity is cleared after an order, so the same contract and price can be
            // sent again.
            amountEdit.setText("");
        }
    }
}

package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * 备兑证券锁定/解锁: the underlying stock that may be locked and that is locked to cover written calls
 * (12584, shown above the form; the first one's code fills the form), and 锁定 or 解锁 of a quantity
 * of it (12586: 1036, 1040, 1026 lock 0 / unlock 1), after which the list is read again.
 */
public class StockOptionsLockActivity extends StockOptionsForm {
    private TradeRequest2 listRequest;

    @Override
    protected String title() {
        return "备兑证券锁定/解锁";
    }

    @Override
    protected void initForm() {
        label(codeEdit, "证券代码");
        label(priceEdit, null);
        label(amountEdit, "数量");
        modes("锁定", "解锁");
        load();
    }

    private void load() {
        listRequest = send(TradeManager.createRequest("12584"));
    }

    @Override
    protected void submit() {
        send(TradeManager.createRequest("12586").put("1036", codeEdit.getText().toString())
                .put("1040", amountEdit.getText().toString()).put("1026", mode()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        if (req != listRequest) {
            promptTrade(result.getString(0, "1208"));
            load();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < result.getRowCount(); i++) {
            text.append(result.getString(i, "1037")).append('(').append(result.getString(i, "1036")).append(")  可锁定 ")
                    .append(result.getString(i, "1061")).append("  已锁定 ").append(result.getString(i, "1060")).append('\n');
        }
        infoText.setText(text.toString().trim());
        if (result.getRowCount() > 0 && codeEdit.length() == 0) {
            codeEdit.setText(result.getString(0, "1036"));
        }
    }
}

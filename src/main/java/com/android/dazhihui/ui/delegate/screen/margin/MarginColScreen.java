package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsForm;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Collateral transfer (担保品划转), after the ordinary account's check (MarColVerify): shares of a stock from the
 * ordinary account's holdings into the credit account's collateral or back. A 6-digit code shows the shares
 * each account may move (12358); 确定 asks, then sends the transfer (12356: 1026 0 in, 1 out; 1036, 1040).
 * Both functions are chosen; no code names them.
 */
public class MarginColScreen extends StockOptionsForm {
    private TradeRequest2 sharesRequest, transferRequest;

    @Override
    protected String title() {
        return getString(R.string.MarginMenuMain_DBPHZ);
    }

    @Override
    protected void initForm() {
        label(codeEdit, "证券代码");
        label(amountEdit, "划转数量");
        label(priceEdit, null);
        modes("普通账户转入信用账户", "信用账户转出到普通账户");
    }

    @Override
    protected void codeChanged(String code) {
        infoText.setText("");
        if (code.length() == 6) {
            requestShares();
        }
    }

    private void requestShares() {
        sharesRequest = send(TradeManager.createRequest("12358").put("1036", codeEdit.getText().toString()));
    }

    @Override
    protected void submit() {
        final String code = codeEdit.getText().toString();
        final String count = amountEdit.getText().toString();
        promptTrade("您确认划转吗？", (mode().equals("0") ? "转入信用账户 " : "转出到普通账户 ") + code + " " + count + "股",
                getString(R.string.confirm), getString(R.string.cancel), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        transferRequest = send(TradeManager.createRequest("12356").put("1026", mode()).put("1036", code).put("1040", count));
                    }
                }, null, null);
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        if (req == sharesRequest) {
            infoText.setText(result.getString(0, "1037") + "  普通账户可划转 " + result.getString(0, "1061")
                    + "股  信用账户可划转 " + result.getString(1, "1061") + "股");
        } else if (req == transferRequest) {
            promptTrade(result.getString(0, "1208"));
            amountEdit.setText("");
            requestShares();
        }
    }
}

package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.InputType;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsForm;

/**
 * Paying the short-sale interest (归还融券利息) from the credit cash: above the amount, the cash and the
 * interest the lending contracts owe (12132: 1078, 1838); 确定 pays the amount on them, oldest first
 * (12360: 1026 1, 1040; chosen, no code names the function).
 */
public class PayMarginInterest extends StockOptionsForm {
    private TradeRequest2 figureRequest, payRequest;

    /** The contracts paid: 0 financing, 1 lending. */
    protected String type() {
        return "1";
    }

    @Override
    protected String title() {
        return getString(R.string.MarginMenuMain_GHRQLX);
    }

    @Override
    protected void initForm() {
        label(amountEdit, "还款金额");
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        label(codeEdit, null);
        label(priceEdit, null);
        label(modeGroup, null);
        requestFigure();
    }

    private void requestFigure() {
        figureRequest = send(TradeManager.createRequest("12132").put("1028", "0"));
    }

    @Override
    protected void submit() {
        payRequest = send(TradeManager.createRequest("12360").put("1026", type()).put("1040", amountEdit.getText().toString().trim()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        if (req == figureRequest) {
            infoText.setText("可用资金 " + result.getString(0, "1078") + "  "
                    + ("1".equals(type()) ? "应付融券利息 " + result.getString(0, "1838") : "应付融资利息 " + result.getString(0, "1837")));
        } else if (req == payRequest) {
            promptTrade(result.getString(0, "1208"));
            amountEdit.setText("");
            requestFigure();
        }
    }
}

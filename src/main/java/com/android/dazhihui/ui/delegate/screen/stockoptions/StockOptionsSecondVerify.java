package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.text.InputType;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;

/**
 * Asks the option account's password again before the underlying is locked or unlocked (12592,
 * 1030). Once it passes, StockOptionsColumns.needSecondVerify is cleared and StockOptionsLockActivity
 * opens with this screen's extras in its place.
 */
public class StockOptionsSecondVerify extends StockOptionsForm {
    @Override
    protected String title() {
        return "二次验证";
    }

    @Override
    protected void initForm() {
        label(codeEdit, "交易密码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        label(priceEdit, null);
        label(amountEdit, null);
        label(modeGroup, null);
    }

    @Override
    protected void submit() {
        send(TradeManager.createRequest("12592").put("1030", codeEdit.getText().toString()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        StockOptionsColumns.needSecondVerify = false;
        startActivity(StockOptionsLockActivity.class, extras);
        finish();
    }
}

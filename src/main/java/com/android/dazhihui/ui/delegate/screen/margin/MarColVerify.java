package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.InputType;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsForm;

/**
 * The check of the ordinary account before the collateral transfer (担保品划转): its customer no. (or fund
 * account) and trade password (12354: 1016, 9031; chosen, no code names the function). Once it passes,
 * verified is set, so the menu opens the transfer page directly, and the page asked opens with this
 * screen's extras: with "str1738" 24 (信用信息变更) MarginCreditChangeMain, else MarginColScreen.
 */
public class MarColVerify extends StockOptionsForm {
    public static boolean verified;

    @Override
    protected String title() {
        return "普通账户验证";
    }

    @Override
    protected void initForm() {
        infoText.setText("担保品划转须验证您的普通账户");
        label(codeEdit, "普通账户客户号");
        label(amountEdit, "交易密码");
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        label(priceEdit, null);
        label(modeGroup, null);
    }

    @Override
    protected void submit() {
        send(TradeManager.createRequest("12354").put("1016", codeEdit.getText().toString().trim())
                .put("9031", amountEdit.getText().toString()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        verified = true;
        startActivity("24".equals(extras.getString("str1738")) ? MarginCreditChangeMain.class : MarginColScreen.class, extras);
        finish();
    }
}

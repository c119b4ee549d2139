package com.android.dazhihui.ui.delegate.screen.cashbao;

/** Quick withdrawal (快速取款): cash bao shares back to cash at once, function 12974; 12976 lists them. */
public class CashBaoQuickCash1 extends CashBaoHandler {
    @Override
    protected int defaultFunction() {
        return 12974;
    }
}

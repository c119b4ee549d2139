package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** EntrustPresenter's maximum queries: 1462 the most an order may take (12124), 1061 the most to buy or sell (11110, 12130). */
public class Bean12124 extends ParsedResponse {
    @BindField("1462")
    private String str1462;
    @BindField("1061")
    private String str1061;

    public String getStr1462() {
        return str1462;
    }

    public void setStr1462(String str1462) {
        this.str1462 = str1462;
    }

    public String getStr1061() {
        return str1061;
    }

    public void setStr1061(String str1061) {
        this.str1061 = str1061;
    }
}

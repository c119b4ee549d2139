package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Second confirmation of an order (22010): 6225 tip sent again with the order. */
public class Bean22010 extends ParsedResponse {
    @BindField("6225")
    private String str6225;

    public String getStr6225() {
        return str6225;
    }

    public void setStr6225(String str6225) {
        this.str6225 = str6225;
    }
}

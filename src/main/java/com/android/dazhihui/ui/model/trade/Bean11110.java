/*
 * Carries the single bound reply field 1061 as a raw string, null until set; callers parse the
 * quantity themselves.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Maximum quantity that can be bought (11110): 1061. */
public class Bean11110 extends ParsedResponse {
    @BindField("1061")
    private String str1061;

    public String getStr1061() {
        return str1061;
    }

    public void setStr1061(String str1061) {
        this.str1061 = str1061;
    }
}

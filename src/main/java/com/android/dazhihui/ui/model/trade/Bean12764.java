package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Market value detail (12764): 1739 = status flags, one character per product. */
public class Bean12764 extends ParsedResponse {
    @BindField("1739")
    private String str1739;

    public String getStr1739() {
        return str1739;
    }

    public void setStr1739(String str1739) {
        this.str1739 = str1739;
    }
}

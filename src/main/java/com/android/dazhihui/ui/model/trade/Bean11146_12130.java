/*
 * Binds three reply field ids to string fields with plain getters and setters. The bean holds one
 * value per id, so it stands for a single row.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Holdings (11146, credit 12130): row 0's 1061 available quantity, 6001 special type, 6208 occupied days; all rows through getDataHolder(). */
public class Bean11146_12130 extends ParsedResponse {
    /**
     * Values stay as text and are null until set, so the quantity and the day count need parsing
     * by the caller.
     */
    @BindField("1061")
    private String str1061;
    @BindField("6001")
    private String str6001;
    @BindField("6208")
    private String str6208;

    public String getStr1061() {
        return str1061;
    }

    public void setStr1061(String str1061) {
        this.str1061 = str1061;
    }

    public String getStr6001() {
        return str6001;
    }

    public void setStr6001(String str6001) {
        this.str6001 = str6001;
    }

    public String getStr6208() {
        return str6208;
    }

    public void setStr6208(String str6208) {
        this.str6208 = str6208;
    }
}

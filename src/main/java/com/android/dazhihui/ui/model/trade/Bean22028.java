/*
 * Binds three reply field ids to raw string fields behind plain getters and setters, with no
 * parsing or checks.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Order unit detail (22028): 6203 unit label, 6001 unit type, 1123 freeze flag. */
public class Bean22028 extends ParsedResponse {
    @BindField("6203")
    private String str6203;
    @BindField("6001")
    private String str6001;
    /**
     * The flag is kept as text, so callers compare the string itself; it is null until set.
     */
    @BindField("1123")
    private String str1123;

    public String getStr6203() {
        return str6203;
    }

    public void setStr6203(String str6203) {
        this.str6203 = str6203;
    }

    public String getStr6001() {
        return str6001;
    }

    public void setStr6001(String str6001) {
        this.str6001 = str6001;
    }

    public String getStr1123() {
        return str1123;
    }

    public void setStr1123(String str1123) {
        this.str1123 = str1123;
    }
}

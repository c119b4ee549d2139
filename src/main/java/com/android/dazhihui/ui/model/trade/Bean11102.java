/*
 * Keeps the fields of a stock-lookup reply as raw strings. Each field is tied by @BindField to one
 * reply field id and reached only through its getter and setter. Nothing here parses or checks a
 * value, so callers convert the price and unit texts themselves.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Stock lookup (11102): 1036 code, 1037 name, 1021 market type, 1156/1167/1172/1173/1178/1181 price and unit fields shown on the order form. */
public class Bean11102 extends ParsedResponse {
    @BindField("1036")
    private String str1036;
    @BindField("1037")
    private String str1037;
    @BindField("1021")
    private String str1021;
    @BindField("1156")
    private String str1156;
    @BindField("1167")
    private String str1167;
    @BindField("1172")
    private String str1172;
    @BindField("1173")
    private String str1173;
    @BindField("1178")
    private String str1178;
    /**
     * Price and unit values arrive as text, so a caller that parses them must cope with null and
     * with non-numeric strings.
     */
    @BindField("1181")
    private String str1181;

    /**
     * Each getter returns null while its field has not been set.
     */
    public String getStr1036() {
        return str1036;
    }

    public void setStr1036(String str1036) {
        this.str1036 = str1036;
    }

    public String getStr1037() {
        return str1037;
    }

    public void setStr1037(String str1037) {
        this.str1037 = str1037;
    }

    public String getStr1021() {
        return str1021;
    }

    public void setStr1021(String str1021) {
        this.str1021 = str1021;
    }

    public String getStr1156() {
        return str1156;
    }

    public void setStr1156(String str1156) {
        this.str1156 = str1156;
    }

    public String getStr1167() {
        return str1167;
    }

    public void setStr1167(String str1167) {
        this.str1167 = str1167;
    }

    public String getStr1172() {
        return str1172;
    }

    public void setStr1172(String str1172) {
        this.str1172 = str1172;
    }

    public String getStr1173() {
        return str1173;
    }

    public void setStr1173(String str1173) {
        this.str1173 = str1173;
    }

    public String getStr1178() {
        return str1178;
    }

    public void setStr1178(String str1178) {
        this.str1178 = str1178;
    }

    public String getStr1181() {
        return str1181;
    }

    public void setStr1181(String str1181) {
        this.str1181 = str1181;
    }
}

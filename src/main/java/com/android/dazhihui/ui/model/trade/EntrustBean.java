/*
 * Keeps the fields of an order reply as raw strings bound by id, so one bean serves every order
 * reply whose fields match. Getters return null for any id not set, and nothing here checks which
 * fields belong together.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

/** Order reply (11116, 12014 ...): 1042 order number, 1208 confirmation text, 6220/6221/6224 risk text, its kind and form, 1396 confirmation flag, 1864/1800 sent back on a second confirmation (22010). */
public class EntrustBean extends ParsedResponse {
    /**
     * The order number stays text, so any leading zeros or letters in it survive.
     */
    @BindField("1042")
    private String str1042;
    @BindField("1208")
    private String str1208;
    @BindField("6220")
    private String str6220;
    @BindField("6221")
    private String str6221;
    @BindField("6224")
    private String str6224;
    /**
     * The confirmation flag is stored as text, not a boolean, so any test on it compares strings
     * and must allow for null.
     */
    @BindField("1396")
    private String str1396;
    /**
     * These two values are kept as received so they can go back with a second confirmation;
     * nothing in this class reads or alters them.
     */
    @BindField("1864")
    private String str1864;
    @BindField("1800")
    private String str1800;

    public String getStr1042() {
        return str1042;
    }

    public void setStr1042(String str1042) {
        this.str1042 = str1042;
    }

    public String getStr1208() {
        return str1208;
    }

    public void setStr1208(String str1208) {
        this.str1208 = str1208;
    }

    public String getStr6220() {
        return str6220;
    }

    public void setStr6220(String str6220) {
        this.str6220 = str6220;
    }

    public String getStr6221() {
        return str6221;
    }

    public void setStr6221(String str6221) {
        this.str6221 = str6221;
    }

    public String getStr6224() {
        return str6224;
    }

    public void setStr6224(String str6224) {
        this.str6224 = str6224;
    }

    public String getStr1396() {
        return str1396;
    }

    public void setStr1396(String str1396) {
        this.str1396 = str1396;
    }

    public String getStr1864() {
        return str1864;
    }

    public void setStr1864(String str1864) {
        this.str1864 = str1864;
    }

    public String getStr1800() {
        return str1800;
    }

    public void setStr1800(String str1800) {
        this.str1800 = str1800;
    }
}

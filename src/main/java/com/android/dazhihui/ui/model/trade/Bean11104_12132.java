/*
 * Models a capital reply as a list of nested Capital rows, each with two string fields bound by
 * id. The outer bean binds no field of its own.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.BindField;
import com.android.dazhihui.response.binding.ParsedResponse;

import java.util.List;

/** Capital query (11104, credit 12132): one Capital per currency row. */
public class Bean11104_12132 extends ParsedResponse {
    /**
     * Null until set, since no empty list is created here, so callers check for null before
     * looping.
     */
    private List<Capital> capitalList;

    public List<Capital> getCapitalList() {
        return capitalList;
    }

    public void setCapitalList(List<Capital> capitalList) {
        this.capitalList = capitalList;
    }

    /**
     * Static, so rows can be created without an outer bean.
     */
    public static class Capital {
        /** 1 = the main (CNY) fund row. */
        @BindField("1415")
        private String str1415;
        /** Available cash. */
        @BindField("1078")
        private String str1078;

        public String getStr1415() {
            return str1415;
        }

        public void setStr1415(String str1415) {
            this.str1415 = str1415;
        }

        public String getStr1078() {
            return str1078;
        }

        public void setStr1078(String str1078) {
            this.str1078 = str1078;
        }
    }
}

package com.android.dazhihui.ui.model.stock;

import java.util.List;

/** The plates with an abnormal move today (the 3001/401 reply's JSON): code, name and time of each. */
public class AbnormalChangeVo {
    public List<dataItem> data;

    public static class dataItem {
        public String code;
        public String name;
        public String time;
    }
}

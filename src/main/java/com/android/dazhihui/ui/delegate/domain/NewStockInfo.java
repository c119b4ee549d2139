package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * Today's new-stock subscriptions: name, code, issue price (fxj), STAR market flag (kcb 1) and the
 * market-prefixed code (dSymbol, "SH..." or "SZ...").
 */
public class NewStockInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String code;
        private double fxj;
        private int kcb;
        private String dSymbol;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public double getFxj() {
            return fxj;
        }

        public int getKcb() {
            return kcb;
        }

        public String getDSymbol() {
            return dSymbol;
        }
    }
}

package com.android.dazhihui.ui.model.stock;

/**
 * The JSON of the price-warning requests.
 */
public class JsonWarnVo {

    /**
     * One warning as saved (3001/340): SC the stock code, VA the repeat mode (0 once, 1 daily), PG
     * and PS the up and down target prices, Inc and Dec the day rise and fall (%), HS and FS the
     * 5-minute rise and fall (%), Exc the turnover (%); -1 turns a condition off.
     */
    public static class AddWarnVo {
        public String SC;
        public int VA;
        public float PG;
        public float PS;
        public float Inc;
        public float Dec;
        public float HS;
        public float FS;
        public float Exc;
    }
}

package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The financial products list of the home page (JSON, read by Gson): "results", one item a
 * product.
 */
public class FinancialProducts {
    private List<ProductItem> results;

    public List<ProductItem> getResults() {
        return results;
    }

    /**
     * One product: name, sub type ("0" short term), fund type ("0" risk-rated), tags (its
     * deal line), price, yearly profit (%), income per unit, horizon, minimum buy, risk level,
     * subscription start and the detail page.
     */
    public static class ProductItem {
        private String product_name;
        private String product_sub_type;
        private String fund_type;
        private String tags;
        private String current_price;
        private String annual_profit;
        private String incomeunit;
        private String investment_horizon;
        private String per_buy_limit;
        private String risk_level;
        private String subscribe_start_time;
        private String h5_detail_url;

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_sub_type() {
            return product_sub_type;
        }

        public String getFund_type() {
            return fund_type;
        }

        public String getTags() {
            return tags;
        }

        public String getCurrent_price() {
            return current_price;
        }

        public String getAnnual_profit() {
            return annual_profit;
        }

        public String getIncomeunit() {
            return incomeunit;
        }

        public String getInvestment_horizon() {
            return investment_horizon;
        }

        public String getPer_buy_limit() {
            return per_buy_limit;
        }

        public String getRisk_level() {
            return risk_level;
        }

        public String getSubscribe_start_time() {
            return subscribe_start_time;
        }

        public String getH5_detail_url() {
            return h5_detail_url;
        }
    }
}

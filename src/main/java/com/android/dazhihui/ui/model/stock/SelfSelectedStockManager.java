package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.Vector;

/**
 * The user's self-selected stocks: the list kept in the self_stock table (self type 0), loaded on
 * first use. Call from the main thread, like DatabaseManager.
 */
public class SelfSelectedStockManager {
    /** self_type of the rows of the self-stock list. */
    private static final int SELF_TYPE = 0;

    private static SelfSelectedStockManager instance;
    private Vector<SelfStock> selfStocks;

    public static synchronized SelfSelectedStockManager getInstance() {
        if (instance == null) {
            instance = new SelfSelectedStockManager();
        }
        return instance;
    }

    private Vector<SelfStock> stocks() {
        if (selfStocks == null) {
            selfStocks = DatabaseManager.getInstance().getSelfStocks(String.valueOf(SELF_TYPE));
        }
        return selfStocks;
    }

    /** True when the code is in the self-stock list. */
    public boolean exitSelfStock(String code) {
        for (SelfStock stock : stocks()) {
            if (stock.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the stock to the self-stock list (and the table) unless it is there already. */
    public void addSelfStock(String code, String name) {
        if (code == null || exitSelfStock(code)) {
            return;
        }
        SelfStock stock = new SelfStock(name, code, 0, 0, 0, 0, false, 0, SELF_TYPE, 0, 0, false);
        DatabaseManager db = DatabaseManager.getInstance();
        db.insertSelfStock(stock);
        db.closeDatabase();
        stocks().add(0, stock);
    }

    /** The address with the self-stock codes added as parameter "codes" (comma separated). */
    public String appendSpecialBrowseStockVector(String url) {
        StringBuilder codes = new StringBuilder();
        for (SelfStock stock : stocks()) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(stock.getCode());
        }
        return url + (url.contains("?") ? "&" : "?") + "codes=" + codes;
    }
}

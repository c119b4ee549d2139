package com.android.dazhihui.ui.model.stock;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.Vector;

/**
 * The user's self-selected stocks: the list kept in the self_stock table (self type 0), loaded on
 * first use; beside it the recently browsed stocks (self type 1). Each change of the self-stock
 * list is broadcast as ACTION_SELF_STOCK_ADD_OR_DEL. Call from the main thread, like
 * DatabaseManager.
 */
public class SelfSelectedStockManager {
    /** self_type of the rows of the self-stock list. */
    private static final int SELF_TYPE = 0;
    /** self_type of the rows of the recently browsed stocks. */
    private static final int BROWSE_TYPE = 1;
    /** Broadcast after a stock was added to or removed from the self-stock list. */
    public static final String ACTION_SELF_STOCK_ADD_OR_DEL = "com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL";

    private static SelfSelectedStockManager instance;
    private Vector<SelfStock> selfStocks;
    private Vector<SelfStock> browseStocks;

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

    private Vector<SelfStock> browsed() {
        if (browseStocks == null) {
            browseStocks = DatabaseManager.getInstance().getSelfStocks(String.valueOf(BROWSE_TYPE));
        }
        return browseStocks;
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
        notifyChanged();
    }

    /** Removes the stock from the self-stock list (and the table). */
    public void removeSelfStock(String code) {
        boolean removed = false;
        for (int i = stocks().size() - 1; i >= 0; i--) {
            if (stocks().get(i).getCode().equals(code)) {
                stocks().remove(i);
                removed = true;
            }
        }
        if (removed) {
            DatabaseManager db = DatabaseManager.getInstance();
            db.deleteSelfStock(code, SELF_TYPE);
            db.closeDatabase();
            notifyChanged();
        }
    }

    private void notifyChanged() {
        DzhApplication.getInstance().sendBroadcast(new Intent(ACTION_SELF_STOCK_ADD_OR_DEL));
    }

    /** The self-stock list, newest first. */
    public Vector<SelfStock> getSelfStockVec() {
        return stocks();
    }

    public int getSelfStockVectorSize() {
        return stocks().size();
    }

    /** Reads both lists again from the table. */
    public void loadDataFromLocal() {
        DatabaseManager db = DatabaseManager.getInstance();
        selfStocks = db.getSelfStocks(String.valueOf(SELF_TYPE));
        browseStocks = db.getSelfStocks(String.valueOf(BROWSE_TYPE));
    }

    /** The codes of the self-stock list, in list order. */
    public Vector<String> getSelfStockCodeVector() {
        return codes(stocks());
    }

    /** The codes of the recently browsed stocks, latest first. */
    public Vector<String> getBrowseStockCodeVector() {
        return codes(browsed());
    }

    private static Vector<String> codes(Vector<SelfStock> list) {
        Vector<String> codes = new Vector<>();
        for (SelfStock stock : list) {
            codes.add(stock.getCode());
        }
        return codes;
    }
}

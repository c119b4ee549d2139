package com.android.dazhihui.ui.model.stock;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.Vector;

/**
 * The user's self-selected stocks: the list kept in the self_stock table (self type 0), loaded on
 * first use. Call from the main thread, like DatabaseManager.
 */
public class SelfSelectedStockManager {
    /** self_type of the rows of the self-stock list. */
    private static final int SELF_TYPE = 0;
    /** self_type of the recently browsed stocks. */
    private static final int BROWSE_TYPE = 1;
    /** self_type of the held stocks (the capital group). */
    private static final int CAPITAL_TYPE = 4;

    private static SelfSelectedStockManager instance;
    private Vector<SelfStock> selfStocks;
    private Vector<SelfStock> capitalStocks;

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

    /** Takes the stock out of the self-stock list and the table. */
    public void removeSelfStock(String code) {
        SelfStock stock = getSelfStock(code);
        if (stock == null) {
            return;
        }
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteSelfStock(SELF_TYPE, code);
        db.closeDatabase();
        stocks().remove(stock);
    }

    /** The listed stock with this code, or null. */
    public SelfStock getSelfStock(String code) {
        for (SelfStock stock : stocks()) {
            if (stock.getCode().equals(code)) {
                return stock;
            }
        }
        return null;
    }

    /** The self-stock list itself (callers must not change it). */
    public Vector<SelfStock> getSelfStockVec() {
        return stocks();
    }

    /** A new vector holding the listed stocks, for callers that reorder or filter it. */
    public Vector<SelfStock> getRealSelfStockVecByShallowCopy() {
        return new Vector<SelfStock>(stocks());
    }

    /** Replaces the self-stock list, in the table too, by the given stocks in their order. */
    public void setLocalSelfStockVector(Vector<SelfStock> vector) {
        replace(SELF_TYPE, vector);
        selfStocks = new Vector<SelfStock>(vector);
    }

    /** Reads the self-stock list again from the table. */
    public void loadDataFromLocal() {
        selfStocks = null;
        stocks();
    }

    /** A stock that became a self stock leaves the recently browsed list. */
    public void removeBrowseStock(String code) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteSelfStock(BROWSE_TYPE, code);
        db.closeDatabase();
    }

    /** The held stocks (the capital group), from the table until set. */
    public Vector<SelfStock> getCapitalStockVec() {
        if (capitalStocks == null) {
            capitalStocks = DatabaseManager.getInstance().getSelfStocks(String.valueOf(CAPITAL_TYPE));
        }
        return capitalStocks;
    }

    /**
     * Replaces the held stocks by the given ones; a stock pinned before stays pinned, and pinned
     * stocks lead the list.
     */
    public void setLocalCapitalStockVectorAndPingTop(Vector<SelfStock> vector) {
        Vector<SelfStock> pinned = new Vector<SelfStock>();
        Vector<SelfStock> rest = new Vector<SelfStock>();
        for (SelfStock stock : vector) {
            for (SelfStock old : getCapitalStockVec()) {
                if (old.pingTop && old.getCode().equals(stock.getCode())) {
                    stock.pingTop = true;
                }
            }
            (stock.pingTop ? pinned : rest).add(stock);
        }
        pinned.addAll(rest);
        replace(CAPITAL_TYPE, pinned);
        capitalStocks = pinned;
    }

    private void replace(int selfType, Vector<SelfStock> vector) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteSelfStock(selfType, null);
        for (SelfStock stock : vector) {
            stock.setSelfType(selfType);
            db.insertSelfStock(stock);
        }
        db.closeDatabase();
    }

    /** Tells the screens that the self-stock list changed ("com.android.dazhihui.action.SELF_STOCK_CHANGED"). */
    public void sendSelfStockAddOrDelBroadCast() {
        LocalBroadcastManager.getInstance(DzhApplication.getInstance()).sendBroadcast(new Intent("com.android.dazhihui.action.SELF_STOCK_CHANGED"));
    }
}

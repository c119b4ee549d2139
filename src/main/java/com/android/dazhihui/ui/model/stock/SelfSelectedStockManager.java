package com.android.dazhihui.ui.model.stock;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.DatabaseManager;

import java.util.Vector;

/**
 * The user's self-selected stocks: the list kept in the self_stock table (self type 0), loaded on
 * first use; beside it the recently browsed stocks (self type 1) and the held stocks (type 4).
 * Each change of the self-stock list is broadcast as ACTION_SELF_STOCK_ADD_OR_DEL. Call from the
 * main thread, like DatabaseManager.
 */
public class SelfSelectedStockManager {
    /** self_type of the rows of the self-stock list. */
    private static final int SELF_TYPE = 0;
    /** self_type of the recently browsed stocks. */
    private static final int BROWSE_TYPE = 1;
    /** self_type of the held stocks (the capital group). */
    private static final int CAPITAL_TYPE = 4;
    /** Broadcast after a stock was added to or removed from the self-stock list. */
    public static final String ACTION_SELF_STOCK_ADD_OR_DEL = "com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL";

    private static SelfSelectedStockManager instance;
    private Vector<SelfStock> selfStocks;
    private Vector<SelfStock> capitalStocks;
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

    /** True when the code is in the self-stock list. */
    public boolean exitSelfStock(String code) {
        for (SelfStock stock : stocks()) {
            if (stock.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the stock to the self-stock list (and the table) unless it is there already; true when added. */
    public boolean addSelfStock(String code, String name) {
        if (code == null || exitSelfStock(code)) {
            return false;
        }
        SelfStock stock = new SelfStock(name, code, 0, 0, 0, 0, false, 0, SELF_TYPE, 0, 0, false);
        DatabaseManager db = DatabaseManager.getInstance();
        db.insertSelfStock(stock);
        db.closeDatabase();
        stocks().add(0, stock);
        sendSelfStockAddOrDelBroadCast();
        return true;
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
        sendSelfStockAddOrDelBroadCast();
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

    /** Reads the self-stock and browsed lists again from the table. */
    public void loadDataFromLocal() {
        selfStocks = null;
        browseStocks = null;
        stocks();
    }

    /** A stock that became a self stock leaves the recently browsed list. */
    public void removeBrowseStock(String code) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteSelfStock(BROWSE_TYPE, code);
        db.closeDatabase();
        browseStocks = null;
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

    /** Tells the screens that the self-stock list changed (ACTION_SELF_STOCK_ADD_OR_DEL). */
    public void sendSelfStockAddOrDelBroadCast() {
        DzhApplication.getInstance().sendBroadcast(new Intent(ACTION_SELF_STOCK_ADD_OR_DEL));
    }

    public int getSelfStockVectorSize() {
        return stocks().size();
    }

    /** The codes of the self-stock list, in list order. */
    public Vector<String> getSelfStockCodeVector() {
        return codes(stocks());
    }

    /** The codes of the recently browsed stocks, latest first. */
    public Vector<String> getBrowseStockCodeVector() {
        if (browseStocks == null) {
            browseStocks = DatabaseManager.getInstance().getSelfStocks(String.valueOf(BROWSE_TYPE));
        }
        return codes(browseStocks);
    }

    private static Vector<String> codes(Vector<SelfStock> list) {
        Vector<String> codes = new Vector<>();
        for (SelfStock stock : list) {
            codes.add(stock.getCode());
        }
        return codes;
    }
}

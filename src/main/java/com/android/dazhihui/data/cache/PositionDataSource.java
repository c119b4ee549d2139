/*
 * Stores the model portfolios in the SQLite database portfolio.db, which has three tables that all
 * carry portfolio and setting text columns. Every read filters on both columns and returns rows in
 * rowid order, which is the order of insertion. savePosition deletes before it inserts, so each
 * code has at most one position per portfolio and setting. Change records and tips are only ever
 * appended. One shared instance opens the database on the application context.
 */
package com.android.dazhihui.data.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PosHistoryRecord;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.StockNameInfo;

import java.util.ArrayList;

/**
 * The model portfolios on this device (portfolio.db): per portfolio and setting ("1" to "3") the
 * positions, the changes made to them and the notes given with a save.
 */
public class PositionDataSource extends SQLiteOpenHelper {
    private static PositionDataSource instance;

    public static synchronized PositionDataSource getInstance() {
        if (instance == null) {
            instance = new PositionDataSource();
        }
        return instance;
    }

    private PositionDataSource() {
        // The database is at version 1, and onCreate builds the tables the first time it is
        // opened.
        super(DzhApplication.getInstance(), "portfolio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, so values come back exactly as they were saved. The readers fetch
        // by column index, so these column orders must not change.
        db.execSQL("create table position (portfolio text, setting text, code text, name text, shares text, cost text, percent text, price text)");
        db.execSQL("create table change_record (portfolio text, setting text, code text, name text, old_scale text, now_scale text, price text, time text)");
        db.execSQL("create table tip (portfolio text, setting text, tip text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * String.valueOf passes a string through unchanged but turns null into "null". A null
     * portfolio id is therefore stored and matched as the text "null".
     */
    private static String key(String portfolioId) {
        return String.valueOf(portfolioId);
    }

    /**
     * A null column list selects every column, so cursor indexes follow the create-table order.
     * Ordering by rowid gives the insertion order.
     */
    private Cursor query(String table, String portfolioId, String setting, String order) {
        return getReadableDatabase().query(table, null, "portfolio = ? and setting = ?", new String[] {key(portfolioId), setting},
                null, null, order);
    }

    public ArrayList<PositionItem> getPositions(String portfolioId, String setting) {
        ArrayList<PositionItem> list = new ArrayList<PositionItem>();
        Cursor c = query("position", portfolioId, setting, "rowid");
        while (c.moveToNext()) {
            // Passes name (3), code (2), price (7), percent (6), shares (4) and cost (5), in that
            // order.
            list.add(new PositionItem(c.getString(3), c.getString(2), c.getString(7), c.getString(6), c.getString(4), c.getString(5)));
        }
        c.close();
        return list;
    }

    /** Stores the position of code in the setting, in place of the one kept before. */
    public void savePosition(String portfolioId, String setting, String code, String name, String shares, String cost, String percent, String price) {
        // The replaced row is inserted with a new rowid, so an updated position moves to the end
        // of getPositions' list.
        deletePosition(portfolioId, setting, code);
        ContentValues v = new ContentValues();
        v.put("portfolio", key(portfolioId));
        v.put("setting", setting);
        v.put("code", code);
        v.put("name", name);
        v.put("shares", shares);
        v.put("cost", cost);
        v.put("percent", percent);
        v.put("price", price);
        getWritableDatabase().insert("position", null, v);
    }

    public void deletePosition(String portfolioId, String setting, String code) {
        getWritableDatabase().delete("position", "portfolio = ? and setting = ? and code = ?", new String[] {key(portfolioId), setting, code});
    }

    public void addChangeRecord(String portfolioId, String setting, String code, String name, String oldScale, String nowScale, String price, String time) {
        ContentValues v = new ContentValues();
        v.put("portfolio", key(portfolioId));
        v.put("setting", setting);
        v.put("code", code);
        v.put("name", name);
        v.put("old_scale", oldScale);
        v.put("now_scale", nowScale);
        v.put("price", price);
        v.put("time", time);
        getWritableDatabase().insert("change_record", null, v);
    }

    /** The changes of the setting, in the order they were made. */
    public ArrayList<PosHistoryRecord> getChangeRecords(String portfolioId, String setting) {
        ArrayList<PosHistoryRecord> list = new ArrayList<PosHistoryRecord>();
        Cursor c = query("change_record", portfolioId, setting, "rowid");
        while (c.moveToNext()) {
            // Passes time (7), name (3), code (2), old_scale (4), now_scale (5) and price (6), in
            // that order.
            list.add(new PosHistoryRecord(c.getString(7), c.getString(3), c.getString(2), c.getString(4), c.getString(5), c.getString(6)));
        }
        c.close();
        return list;
    }

    /**
     * Here the parameter order is tip before setting, unlike the other methods.
     */
    public void saveTip(String portfolioId, String tip, String setting, String time) {
        ContentValues v = new ContentValues();
        v.put("portfolio", key(portfolioId));
        v.put("setting", setting);
        v.put("tip", tip);
        v.put("time", time);
        getWritableDatabase().insert("tip", null, v);
    }

    /** The notes of the setting's saves, each with the time of its save. */
    public ArrayList<StockNameInfo> getStockNames(String portfolioId, String setting) {
        ArrayList<StockNameInfo> list = new ArrayList<StockNameInfo>();
        Cursor c = query("tip", portfolioId, setting, "rowid");
        while (c.moveToNext()) {
            // Passes time (3) and then the tip text (2).
            list.add(new StockNameInfo(c.getString(3), c.getString(2)));
        }
        c.close();
        return list;
    }
}

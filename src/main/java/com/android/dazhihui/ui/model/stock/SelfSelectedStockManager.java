package com.android.dazhihui.ui.model.stock;

import android.content.Intent;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.util.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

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
    public boolean containsSelfStock(String code) {
        for (SelfStock stock : stocks()) {
            if (stock.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the stock to the self-stock list (and the table) unless it is there already; true when added. */
    public boolean addSelfStock(String code, String name) {
        if (code == null || containsSelfStock(code)) {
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

    /** A stock whose detail was shown heads the recently browsed list. */
    public void addBrowseStock(String code, String name) {
        DatabaseManager db = DatabaseManager.getInstance();
        db.deleteSelfStock(BROWSE_TYPE, code);
        db.insertSelfStock(new SelfStock(name, code, 0, 0, 0, 0, false, 0, BROWSE_TYPE, 0, 0, false));
        db.closeDatabase();
        browseStocks = null;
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

    /** The codes of the self stocks from index start up to (not including) end, in the user's order. */
    public Vector<String> getSelfStockCodeVector(int start, int end) {
        Vector<String> all = getSelfStockCodeVector();
        return new Vector<String>(all.subList(Math.min(start, all.size()), Math.min(end, all.size())));
    }

    /** The codes of the recently browsed stocks, latest first. */
    public Vector<String> getBrowseStockCodeVector() {
        if (browseStocks == null) {
            browseStocks = DatabaseManager.getInstance().getSelfStocks(String.valueOf(BROWSE_TYPE));
        }
        return codes(browseStocks);
    }

    /** The codes of the given stocks, in their order. */
    public static Vector<String> codes(Vector<SelfStock> list) {
        Vector<String> codes = new Vector<>();
        for (SelfStock stock : list) {
            codes.add(stock.getCode());
        }
        return codes;
    }

    /** The cloud self-stock sync (3003/110): take the cloud list. */
    public void requestDownloadSelfStock() {
        syncSelfStock(0);
    }

    /** The cloud self-stock sync (3003/110): put the local list in the cloud. */
    public void requestUploadSelfStock() {
        syncSelfStock(1);
    }

    /** The cloud self-stock sync (3003/110): the cloud list followed by the local stocks it lacks. */
    public void syncSelfStockByProtocol_3003_110() {
        syncSelfStock(2);
    }

    /**
     * Sends the self-stock sync (3003 version 2, sub-request 110, JSON Uname, Action, Stocks); the
     * list in the reply (Stocks) then replaces the local self-stock list. Needs the phone
     * registration the cloud groups need; without it nothing is sent.
     */
    private void syncSelfStock(int action) {
        String user = SelfGroupManager.getInstance().getUserName();
        if (user == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Uname", user);
            json.put("Action", action);
            json.put("Stocks", new JSONArray(getSelfStockCodeVector()));
        } catch (JSONException e) {
            Functions.printException(e);
        }
        RequestPacket request = new RequestPacket(3003);
        request.setVersion(2);
        RequestPacket sub = new RequestPacket(110);
        sub.setBody(json.toString().getBytes(StandardCharsets.UTF_8));
        request.addPacket(sub);
        RequestTask task = new RequestTask(request);
        task.setMode(RequestTask.RequestMode.BEFRORE_LOGIN);
        task.setResponseListener(syncListener);
        NetworkManager.getInstance().sendRequest(task);
    }

    private final ResponseListener syncListener = new ResponseListener() {
        @Override
        public void handleResponse(Request request, Response response) {
            PacketResponse.ResponseData data = ((PacketResponse) response).getResponseData();
            if (data == null || data.type != 3003 || data.data == null || data.data.length == 0) {
                return;
            }
            PacketReader reader = new PacketReader(data.data);
            try {
                reader.readByte();
                reader.readInt();
                reader.readInt();
                JSONObject reply = new JSONObject(reader.readString());
                JSONArray codes = reply.optJSONArray("Stocks");
                if (reply.optInt("Code", -1) != 0 || codes == null) {
                    return;
                }
                Vector<SelfStock> synced = new Vector<SelfStock>();
                for (int i = 0; i < codes.length(); i++) {
                    String code = codes.getString(i);
                    SelfStock known = getSelfStock(code);
                    synced.add(known != null ? known : new SelfStock("", code, 0, 0, 0, 0, false, 0, SELF_TYPE, 0, 0, false));
                }
                setLocalSelfStockVector(synced);
                sendSelfStockAddOrDelBroadCast();
            } catch (Exception e) {
                Functions.printException(e);
            } finally {
                reader.close();
            }
        }

        @Override
        public void netException(Request request, Exception ex) {
        }

        @Override
        public void handleTimeout(Request request) {
        }
    };

    /** Empties the self-stock list, in the table too. */
    public void clearLocalSelfStockVector() {
        setLocalSelfStockVector(new Vector<SelfStock>());
    }

    /**
     * Puts a 2955 quote into the listed stock of its code (name, decimals, market type, close,
     * latest, high and low); the stock keeps its place and flags. A code not listed is ignored.
     */
    public void updateSelfStock(SelfStock quote) {
        Vector<SelfStock> list = stocks();
        for (int i = 0; i < list.size(); i++) {
            SelfStock old = list.get(i);
            if (old.getCode().equals(quote.getCode())) {
                SelfStock now = new SelfStock(quote.getName(), old.getCode(), quote.getType(), quote.getDecLen(),
                        quote.getClosePrice(), quote.getLatestPrice(), old.isLoan(), old.getBulletin(),
                        old.getSelfType(), old.getTradeVolumn(), old.getTradeNumbers(), old.getPingTop());
                now.up = quote.up;
                now.down = quote.down;
                list.set(i, now);
            }
        }
    }
}

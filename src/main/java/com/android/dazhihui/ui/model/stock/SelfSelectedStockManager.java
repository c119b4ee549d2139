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

    /** 3003 sub-request that joins the server's self-stock list of the user with the app's. */
    private static final int SYNC_UNION = 110;

    /**
     * Joins the self-stock list kept on the quote server for the bound phone with the app's list:
     * a 3003 packet (version byte 2) carries sub-request 110 with the JSON {"Uname", "Stocks"
     * (the app's codes, comma separated)}; the server keeps the union and answers with it
     * (byte 2, int 110, int 0, JSON {"Code", "Msg", "Stocks", "Names"}); the codes the app lacks
     * are added here. Without a bound phone nothing is sent.
     */
    public void autoSyncSelectedStks_3003_Union() {
        String user = getSyncUser();
        if (user == null) {
            return;
        }
        StringBuilder codes = new StringBuilder();
        for (SelfStock stock : stocks()) {
            codes.append(codes.length() > 0 ? "," : "").append(stock.getCode());
        }
        String json;
        try {
            json = new org.json.JSONObject().put("Uname", user).put("Stocks", codes.toString()).toString();
        } catch (org.json.JSONException e) {
            com.android.dazhihui.util.Functions.printException(e);
            return;
        }
        com.android.dazhihui.network.protocol.RequestPacket request = new com.android.dazhihui.network.protocol.RequestPacket(3003);
        request.writeByte(2);
        com.android.dazhihui.network.protocol.RequestPacket union = new com.android.dazhihui.network.protocol.RequestPacket(SYNC_UNION);
        union.setBody(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        request.addPacket(union);
        com.android.dazhihui.network.protocol.RequestTask task = new com.android.dazhihui.network.protocol.RequestTask(request,
                com.android.dazhihui.network.protocol.RequestTask.RequestMode.BEFRORE_LOGIN);
        task.setResponseListener(new com.android.dazhihui.network.protocol.ResponseListener() {
            @Override
            public void handleResponse(com.android.dazhihui.network.protocol.Request request, com.android.dazhihui.network.protocol.Response response) {
                onUnion(response);
            }

            @Override
            public void netException(com.android.dazhihui.network.protocol.Request request, Exception ex) {
                com.android.dazhihui.util.Functions.log("self-stock sync failed: " + ex);
            }

            @Override
            public void handleTimeout(com.android.dazhihui.network.protocol.Request request) {
                com.android.dazhihui.util.Functions.log("self-stock sync timed out");
            }
        });
        com.android.dazhihui.network.NetworkManager.getInstance().sendRequest(task);
    }

    /** The bound phone (or the one-key registered phone) the server keeps the list under; null if none. */
    private static String getSyncUser() {
        com.android.dazhihui.data.cache.TradeSettings.getInstance();
        String[][] candidates = {com.android.dazhihui.data.cache.TradeSettings.mobileAccount,
                com.android.dazhihui.data.cache.TradeSettings.loginInfo};
        for (String[] pair : candidates) {
            if (pair != null && pair.length > 0 && pair[0] != null && pair[0].length() > 0) {
                return pair[0];
            }
        }
        return null;
    }

    private void onUnion(com.android.dazhihui.network.protocol.Response response) {
        if (!(response instanceof com.android.dazhihui.network.protocol.PacketResponse)) {
            return;
        }
        com.android.dazhihui.network.protocol.PacketResponse.ResponseData data =
                ((com.android.dazhihui.network.protocol.PacketResponse) response).getResponseData();
        if (data == null || data.type != 3003 || data.data == null || data.data.length == 0) {
            return;
        }
        com.android.dazhihui.network.protocol.PacketReader reader = new com.android.dazhihui.network.protocol.PacketReader(data.data);
        if (reader.readByte() != 2 || reader.readInt() != SYNC_UNION) {
            return;
        }
        reader.readInt();
        try {
            org.json.JSONObject json = new org.json.JSONObject(reader.readString());
            if (json.optInt("Code", -1) != 0) {
                com.android.dazhihui.util.Functions.log("self-stock sync refused: " + json.optString("Msg"));
                return;
            }
            String[] codes = json.optString("Stocks").split(",");
            String[] names = json.optString("Names").split(",", -1);
            // added from the last so the server's order shows at the head of the list
            for (int i = codes.length - 1; i >= 0; i--) {
                if (codes[i].length() > 0) {
                    addSelfStock(codes[i], i < names.length ? names[i] : "");
                }
            }
        } catch (org.json.JSONException e) {
            com.android.dazhihui.util.Functions.printException(e);
        }
    }
}

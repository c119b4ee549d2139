/*
 * Keeps one push WebSocket for stock indicator and tick data, and routes each reply to the request
 * that asked for it. start registers network and token listeners. connectWebSocket builds the
 * connection URL, opens the socket through openWebSocket, and on the handler's thread installs
 * callbacks and resends every live held subscription. Incoming frames go through dispatchData,
 * which turns them into lists and posts numbered messages to PushHandler. PushHandler passes each
 * list to the held request for its type, or to a one-shot request kept in pendingRequests under a
 * hash qid. A ping/pong heartbeat on the same handler reopens the socket when a pong does not
 * arrive before the next ping.
 */
package com.android.dazhihui.push;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.dazhihui.AppInfo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.TokenManager;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.ui.model.stock.DataContent;
import com.android.dazhihui.ui.model.stock.ZhuBiDataVo;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.WebSocketImpl;
import com.koushikdutta.async.http.callback.HttpConnectCallback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding one held subscription per DataType plus any number of one-shot requests;
 * callbacks are delivered on the thread of the Looper that PushHandler was created on.
 */
public class PushService {
    private static final String TAG = "PushService";
    private static PushService instance;
    /**
     * Static so the nested DataRequest.cancel can send its cancel frame through the same socket;
     * null whenever no socket is open.
     */
    private static WebSocket client;
    /**
     * Gap between pings; a pong must arrive within this window or the next ping reconnects.
     */
    private final long heartbeatInterval = 60 * 1000;
    /**
     * Wait before retrying after a failed open, used for both the plain reconnect and the 401
     * case.
     */
    private final long reconnectDelay = 60 * 1000;
    /**
     * Heartbeat flag: set true on open and on each pong, cleared by ping just before it sends a
     * ping and by close or disconnect, so ping finding it false means no pong came since the last
     * ping.
     */
    private boolean connected = false;
    /**
     * Gate for connectWebSocket; while false, reconnect messages, network changes and pings open
     * nothing.
     */
    private boolean started = false;
    /**
     * Seven %s slots filled in order by connectWebSocket with Uri-encoded token, user name,
     * channel id, platform, version, device id and latest channel id.
     */
    private String urlTemplate = "ws://"
            + ServerUrls.PUSH_HOST + "/ws?token=%s&username=%s&firstchannelid=%s&platform=%s&appversion=%s&deviceid=%s&latestchannelid=%s";
    private String userName = "";
    private String token = "";
    /**
     * One-shot (non-subscribe) requests keyed by their int qid; an entry is removed after its
     * reply is delivered through message 107.
     */
    private SparseArray<DataRequest> pendingRequests;
    /**
     * Built in the constructor; run one second after a cancel-all through scheduleCancel.
     */
    private Runnable cancelRunnable;
    /**
     * Goes through the handler as MSG_PING rather than calling ping directly, so release can drop
     * it along with the other timers.
     */
    public Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = PushService.MSG_PING;
            handler.sendMessage(msg);
        }
    };
    private NetworkManager.NetworkListener networkListener;
    private TokenManager.TokenListener tokenListener;
    /**
     * A no-argument Handler binds to the Looper of the creating thread, so the first getInstance
     * call must happen on a thread that has one.
     */
    public PushHandler handler = new PushHandler(this);

    /**
     * Control message codes; data replies use the literal codes 105 to 110, set in dispatchData
     * and matched in PushHandler.
     */
    public static int MSG_PING = 100;
    public static int MSG_RECONNECT = 101;

    public static int MSG_AUTH_FAILED = 103;
    public static int MSG_CANCEL_ALL = 104;

    /**
     * At most one held request per type; a newer one replaces and cancels the older one.
     */
    private DataRequest shuangTuRequest, aceRequest, jiuZhuanRequest, boDuanWangRequest, gcRequest;

    private PushService() {
        // For each live held request: send a cancel frame, resend its request URL, then clear its
        // cancel flag. The subscription is re-established and still counts as live for the next
        // reconnect.
        cancelRunnable = new Runnable() {
            @Override
            public void run() {
                if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
                    shuangTuRequest.cancel();
                    if (client != null && shuangTuRequest != null) {
                        // The cancel() call above already sent /cancel when client is non-null, so
                        // the server sees cancel followed by a fresh request.
                        client.send(shuangTuRequest.getRequestUrl());
                    }
                    shuangTuRequest.setNotCancel();
                }
                if (aceRequest != null && !aceRequest.isCancel()) {
                    aceRequest.cancel();
                    if (client != null && aceRequest != null) {
                        client.send(aceRequest.getRequestUrl());
                    }
                    aceRequest.setNotCancel();
                }
                if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                    jiuZhuanRequest.cancel();
                    if (client != null && jiuZhuanRequest != null) {
                        client.send(jiuZhuanRequest.getRequestUrl());
                    }
                    jiuZhuanRequest.setNotCancel();
                }
                if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                    boDuanWangRequest.cancel();
                    if (client != null && boDuanWangRequest != null) {
                        client.send(boDuanWangRequest.getRequestUrl());
                    }
                    boDuanWangRequest.setNotCancel();
                }
                if (gcRequest != null && !gcRequest.isCancel()) {
                    gcRequest.cancel();
                    if (client != null && gcRequest != null) {
                        client.send(gcRequest.getRequestUrl());
                    }
                    gcRequest.setNotCancel();
                }
            }
        };
        pendingRequests = new SparseArray<>();
    }

    /**
     * Double-checked locking, so concurrent first calls create a single instance.
     */
    public static PushService getInstance() {

        if (instance == null) {
            synchronized (PushService.class) {
                if (instance == null) {
                    instance = new PushService();
                }
            }
        }
        return instance;
    }

    /**
     * Does not open the socket itself; a call to connect, a network change, or a token change
     * while logged in does that.
     */
    public void start() {
        started = true;
        token = TokenManager.getInstance().getToken();
        // Logs only whether a token exists, never its value.
        Functions.logDebug(TAG, "LocalToken --------->" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // Listeners are created once and reused, so start after stop registers the same objects
        // again.
        if (networkListener == null) {
            networkListener = new NetworkManager.NetworkListener() {
                @Override
                public void onNetworkChanged(boolean isConnected) {
                    // Network back means a new socket; network lost drops the socket and all
                    // pending timers.
                    if (isConnected) {
                        connectWebSocket();
                    } else {
                        disconnect();
                    }
                }
            };
        }
        NetworkManager.getInstance().addNetworkListener(networkListener);

        if (tokenListener == null) {
            tokenListener = new TokenManager.TokenListener() {
                @Override
                public void onTokenChanged(String token) {
                    // A new token matters only for a logged-in user, whose user name is also in
                    // the URL.
                    if (UserManager.getInstance().isLogin()) {
                        connect();
                    }
                }
            };
        }
        TokenManager.getInstance().addTokenListener(tokenListener);
    }

    /**
     * Closes the current socket and then reconnects; connectWebSocket runs disconnect again before
     * opening.
     */
    public void restart() {
        if (client != null) {
            client.close();
        }
        connect();
    }

    public void connect() {
        connectWebSocket();
    }

    /**
     * Nulling client makes setters and cancel() skip sending until a new socket is in place;
     * release stops ping, reconnect and cancel-all timers so nothing reopens on its own.
     */
    public void disconnect() {
        if (client != null) {
            client.close();
            client = null;
        }
        connected = false;
        handler.release();
    }

    /**
     * Cancels each live held request (a cancel frame goes out only if a socket exists) and drops
     * it, so the next connect resends nothing; pendingRequests is left as is.
     */
    public void clearRequests() {
        if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
            shuangTuRequest.cancel();
        }
        shuangTuRequest = null;
        if (aceRequest != null && !aceRequest.isCancel()) {
            aceRequest.cancel();
        }
        aceRequest = null;
        if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
            jiuZhuanRequest.cancel();
        }
        jiuZhuanRequest = null;
        if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
            boDuanWangRequest.cancel();
        }
        boDuanWangRequest = null;
        if (gcRequest != null && !gcRequest.isCancel()) {
            gcRequest.cancel();
        }
        gcRequest = null;
    }

    /**
     * Order matters: started is cleared first so no listener callback or pending message can
     * reopen the socket during teardown.
     */
    public void stop() {
        started = false;
        disconnect();
        NetworkManager.getInstance().removeNetworkListener(networkListener);
        TokenManager.getInstance().removeTokenListener(tokenListener);
        handler.release();
    }

    /**
     * Opens a new socket; the result is handled asynchronously in onConnected below.
     */
    private void connectWebSocket() {
        if (!started) {
            return;
        }
        //断开之前中断
        disconnect();
        // Logged-out users connect with an empty user name.
        if (UserManager.getInstance().isLogin()) {
            userName = UserManager.getInstance().getUserName();
        } else {
            userName = "";
        }
        String deviceId = TradeManager.getDeviceId();
        String channelId = String.valueOf(AppConfig.getChannelId());
        String version = AppInfo.getInstance().getVersion();
        String latestChannelId = "" + AppConfig.getInstance().getLatestChannelId();
        String platform = AppConfig.getInstance().getPlatform();
        // Read fresh on every attempt, so a retry after a 401 uses whatever token TokenManager
        // holds by then.
        token = TokenManager.getInstance().getToken();
        // Each value is percent-encoded, e.g. a token "a b" goes out as "a%20b", so reserved
        // characters cannot break the query.
        String url = String.format(urlTemplate, Uri.encode(token), Uri.encode(userName), Uri.encode(channelId), Uri.encode(platform), Uri.encode(version), Uri.encode(deviceId), Uri.encode(latestChannelId));
        openWebSocket(url, new ConnectCallback() {
            @Override
            public void onCompleted(final Exception ex, final WebSocket webSocket, final int resposeCode) {
                // onCompleted runs on an AndroidAsync thread; posting moves all socket-state
                // changes onto the handler's thread, where ping and reconnect also run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected(ex, webSocket, resposeCode);
                    }
                });
            }

            private void onConnected(Exception ex, WebSocket webSocket, int resposeCode) {
                // Another attempt may have finished first; its socket is closed before being
                // replaced.
                if (client != null) {
                    client.close();
                }
                // Also set on failure, when webSocket may be null, leaving client null.
                client = webSocket;
                if (ex == null && client != null) {
                    if (client == null) {
                        return;
                    }
                    // Each pong re-arms the heartbeat flag that ping clears.
                    client.setPongCallback(new WebSocket.PongCallback() {

                        @Override
                        public void onPongReceived(String message) {
                            connected = true;
                        }
                    });
                    client.setClosedCallback(new CompletedCallback() {

                        @Override
                        public void onCompleted(Exception e) {
                            connected = false;
                        }
                    });
                    // Runs on the AndroidAsync thread; each frame is JSON with Qid, Err and Data,
                    // and results reach callbacks only via handler messages.
                    client.setDataCallback(new DataCallback() {

                        @Override
                        public void onDataAvailable(DataEmitter emitter, ByteBufferList buffer) {
                            try {
                                String data = new String(buffer.getAllByteArray(), "utf-8");
                                Functions.logDebug(TAG, "requestPushData --------->data" + data);
                                JSONObject j = new JSONObject(data);
                                //[qid 推送id]
                                String qid = j.getString("Qid");
                                // A non-zero Err carries a JSON string in Data; code 104 there
                                // triggers a delayed cancel-and-resend of all held subscriptions,
                                // and every error frame is dropped.
                                if (j.getInt("Err") != 0) {
                                    //data失败返回
                                    Functions.logDebug(TAG, "requestPushData ---------> error --->" + qid);
                                    String errorStr = j.getString("Data");
                                    if (new JSONObject(errorStr).getInt("code") == 104) {
                                        handler.sendEmptyMessage(MSG_CANCEL_ALL);
                                    }
                                    return;
                                }
                                dispatchData(data, qid);
                            } catch (UnsupportedEncodingException | JSONException e) {

                            }
                        }
                    });
                    // Resends held subscriptions that are not cancelled, so they survive
                    // reconnects; one-shot requests in pendingRequests are not resent.
                    if (shuangTuRequest != null && !shuangTuRequest.isCancel()) {
                        client.send(shuangTuRequest.getRequestUrl());
                    }
                    if (aceRequest != null && !aceRequest.isCancel()) {
                        client.send(aceRequest.getRequestUrl());
                    }
                    if (jiuZhuanRequest != null && !jiuZhuanRequest.isCancel()) {
                        client.send(jiuZhuanRequest.getRequestUrl());
                    }
                    if (boDuanWangRequest != null && !boDuanWangRequest.isCancel()) {
                        client.send(boDuanWangRequest.getRequestUrl());
                    }
                    if (gcRequest != null && !gcRequest.isCancel()) {
                        client.send(gcRequest.getRequestUrl());
                    }
                    // Marking connected and pinging at once starts the heartbeat: ping clears the
                    // flag, sends a ping and schedules the next one 60 s later.
                    connected = true;
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_PING;
                    handler.sendMessage(msg);
                } else {
                    // Failure: an exception, or no socket because the upgrade was refused.
                    int what = MSG_RECONNECT;
                    if (ex != null) {
                        Functions.printException(ex);
                    } else {
                        Functions.logDebug(TAG, "Exception --------->" + "mWebSocket == null" + "resposeCode:" + resposeCode);
                    }
                    // 401 is sent as MSG_AUTH_FAILED, which reconnects like MSG_RECONNECT; the new
                    // attempt rereads the token.
                    if (resposeCode == 401) {
                        what = MSG_AUTH_FAILED;
                    }
                    handler.release();
                    // Without a network no retry is scheduled; the network listener reconnects
                    // once it returns.
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        handler.sendEmptyMessageDelayed(what, reconnectDelay);
                    }
                }
            }
        });
    }

    /**
     * Parses one successful frame and posts its data to the handler with a code chosen by qid; any
     * parse failure is logged and the frame dropped.
     */
    private void dispatchData(String json, String qid) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(qid)) {
            return;
        }
        try {
            JSONObject j = new JSONObject(json);
            JSONObject j_data = j.getJSONObject("Data");
            if (j_data == null) {
                return;
            }
            //ACE 是多维数据，单独解析
            if (qid.equals("ACE")) {
                JSONObject tblJSObj = j_data.optJSONObject("JsonTbl");
                if (tblJSObj != null) {
                    JSONArray jsArray1 = tblJSObj.optJSONArray("data");
                    if (jsArray1 != null && jsArray1.length() > 0) {
                        JSONArray jsArray2 = jsArray1.optJSONArray(0).optJSONObject(0).optJSONArray("data");
                        if (jsArray2 != null && jsArray2.length() > 0) {
                            String code = jsArray2.optJSONArray(0).optString(0);//股票代码
                            JSONArray jsArray3 = jsArray2.optJSONArray(0).optJSONObject(1).optJSONArray("data");//指标集合1
                            ZhuBiDataVo mCurZBRemindData = new ZhuBiDataVo();
                            mCurZBRemindData.mCode = code;
                            //指标集合的数据
                            if (jsArray3 != null && jsArray3.length() > 0) {
                                // Each row gives four columns: element 0 read as int, elements 1
                                // and 2 as doubles, element 3 only if present. For example, [930,
                                // 1.5, 2.0] becomes {930.0, 1.5, 2.0, 0.0}.
                                double[][] data = new double[jsArray3.length()][4];
                                for (int i = 0; i < jsArray3.length(); i++) {
                                    JSONArray a = jsArray3.optJSONArray(i);
                                    data[i][0] = a.getInt(0);
                                    data[i][1] = a.getDouble(1);
                                    data[i][2] = a.getDouble(2);
                                    if (a.length() > 3) {
                                        data[i][3] = a.getDouble(3);
                                    }
                                }
                                mCurZBRemindData.mData = data;
                                // Sent as a one-item list so the callback gets the same list shape
                                // as other types.
                                ArrayList<ZhuBiDataVo> tempZhuBiAry = new ArrayList<ZhuBiDataVo>();
                                tempZhuBiAry.add(mCurZBRemindData);
                                Message msg = handler.obtainMessage();
                                msg.what = 109;
                                msg.obj = tempZhuBiAry;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            } else {
                // getJSONArray throws when the key is missing, and the outer catch then drops the
                // frame; Gson maps each element to DataContent.
                JSONArray jdata = j_data.getJSONArray("RepDataZhiBiaoShuChu");
                ArrayList<DataContent> list = null;
                if (jdata != null && jdata.length() > 0) {
                    list = new Gson().fromJson(jdata.toString(),
                            new TypeToken<ArrayList<DataContent>>() {
                            }.getType());
                }
                if (list != null && list.size() > 0) {
                    Message msg = handler.obtainMessage();
                    // Fixed qids go to the held request of each type (TT to 105, TS to 106, LDS to
                    // 108, GC to 110). Any other qid must be an integer string, e.g. "-1234567"
                    // gives arg1 -1234567 for the pendingRequests lookup; a non-numeric qid throws
                    // and is caught below.
                    if (qid.equals("TT")) {
                        msg.what = 105;
                    } else if (qid.equals("TS")) {
                        msg.what = 106;
                    } else if (qid.equals("LDS")) {
                        msg.what = 108;
                    } else if (qid.equals("GC")) {
                        msg.what = 110;
                    } else {
                        msg.what = 107;
                        msg.arg1 = Integer.parseInt(qid);
                    }
                    msg.obj = list;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    /**
     * ping  如果断开连接，就重新连接,如果链接就发送消息
     */
    public void ping() {
        handler.removeCallbacks(pingRunnable);
        if (connected) {
            Functions.logDebug("pushService", "ping --------->" + this.hashCode());
            connected = false;
            if (client != null) {
                client.ping("");
                handler.postDelayed(pingRunnable, heartbeatInterval);
            }
        } else {
            // A missed pong (flag still false) is treated as a dead socket; connectWebSocket
            // returns at once if the service is not started.
            connectWebSocket();
        }
    }

    /**
     * 延时1000ms取消并重新发送所有订阅
     */
    private void scheduleCancel() {
        // Removing before posting merges a burst of 104 errors into one run, one second after the
        // last.
        handler.removeCallbacks(cancelRunnable);
        handler.postDelayed(cancelRunnable, 1000);
    }

    /**
     * Subscribe requests replace the held one after cancelling the old live one. One-shot requests
     * are stored under getIntQid, the same number their URL carries as qid, so the reply finds
     * them. A null argument changes nothing.
     */
    public void setJiuZhuanRequest(DataRequest jiuZhuanRequest) {
        if (jiuZhuanRequest != null) {
            if (jiuZhuanRequest.isSubscribe()) {
                if (this.jiuZhuanRequest != null && !this.jiuZhuanRequest.isCancel()) {
                    this.jiuZhuanRequest.cancel();
                }
                this.jiuZhuanRequest = jiuZhuanRequest;
            } else {
                pendingRequests.put(jiuZhuanRequest.getIntQid(), jiuZhuanRequest);
            }
            String urlString = jiuZhuanRequest.getRequestUrl();
            // With no socket the request is only stored: a held subscription is sent on the next
            // connect, a one-shot one is not.
            if (client != null && jiuZhuanRequest.getType() == PushService.DataType.JiuZhuan && urlString != null) {
                Functions.logDebug(TAG, "setJiuZhuanDataCallBack send\t" + urlString);
                client.send(urlString);
            }
            // Cleared even if the caller had cancelled it, so it counts as live for resends.
            jiuZhuanRequest.cancel = false;
        }
    }

    public DataRequest getJiuZhuanRequest() {
        return jiuZhuanRequest;
    }

    public DataRequest getBoDuanWangRequest() {
        return boDuanWangRequest;
    }

    /**
     * Same flow as setJiuZhuanRequest, with one-shot requests keyed by getBoDuanWangIntQid.
     */
    public void setBoDuanWangRequest(DataRequest boDuanWangRequest) {
        if (boDuanWangRequest != null) {
            if (boDuanWangRequest.isSubscribe()) {
                if (this.boDuanWangRequest != null && !this.boDuanWangRequest.isCancel()) {
                    this.boDuanWangRequest.cancel();
                }
                this.boDuanWangRequest = boDuanWangRequest;
            } else {
                pendingRequests.put(boDuanWangRequest.getBoDuanWangIntQid(), boDuanWangRequest);
            }
            String urlString = boDuanWangRequest.getRequestUrl();
            if (client != null && boDuanWangRequest.getType() == DataType.BoDuanWang && urlString != null) {
                Functions.logDebug(TAG, "setBoDuanWangDataCallBack send\t" + urlString);
                client.send(urlString);
            }
            boDuanWangRequest.cancel = false;
        }
    }

    public DataRequest getGcRequest() {
        return gcRequest;
    }

    /**
     * Same flow as setJiuZhuanRequest, with one-shot requests keyed by getGCIntQid.
     */
    public void setGcRequest(DataRequest gcRequest) {
        if (gcRequest != null) {
            if (gcRequest.isSubscribe()) {
                if (this.gcRequest != null && !this.gcRequest.isCancel()) {
                    this.gcRequest.cancel();
                }
                this.gcRequest = gcRequest;
            } else {
                pendingRequests.put(gcRequest.getGCIntQid(), gcRequest);
            }
            String urlString = gcRequest.getRequestUrl();
            if (client != null && gcRequest.getType() == DataType.GC && urlString != null) {
                Functions.logDebug(TAG, "setGCDataCallBack send\t" + urlString);
                client.send(urlString);
            }
            gcRequest.cancel = false;
        }
    }

    /**
     * The previous held request is cancelled even if already cancelled, sending another cancel
     * frame when a socket exists. The subscribe flag is not checked here, and null clears the
     * slot.
     */
    public void setShuangTuRequest(DataRequest shuangTuRequest) {
        if (this.shuangTuRequest != null) {
            this.shuangTuRequest.cancel();
        }

        // The cancel flag is cleared only when a socket exists, so a cancelled request stored
        // while offline is not resent on connect.
        if (shuangTuRequest != null && client != null && shuangTuRequest.getType() == DataType.ShuangTu) {
            String urlString = shuangTuRequest.getRequestUrl();
            if (urlString != null) {
                Functions.logDebug(TAG, "send\t" + urlString);
                client.send(urlString);
            }
            shuangTuRequest.cancel = false;
        }
        this.shuangTuRequest = shuangTuRequest;
    }

    /**
     * Same flow as setShuangTuRequest for the ACE slot.
     */
    public void setAceRequest(DataRequest aceRequest) {
        if (this.aceRequest != null) {
            this.aceRequest.cancel();
        }

        if (aceRequest != null && client != null && aceRequest.getType() == DataType.ACE) {
            String urlString = aceRequest.getRequestUrl();
            if (urlString != null) {
                Functions.logDebug(TAG, "send\t" + urlString);
                client.send(urlString);
            }
            aceRequest.cancel = false;
        }
        this.aceRequest = aceRequest;
    }

    /**
     * Holds its service weakly and drops messages once the service is gone.
     */
    static class PushHandler extends Handler {
        WeakReference<PushService> owner;

        PushHandler(PushService owner) {
            this.owner = new WeakReference<>(owner);
        }

        /**
         * Clears every timer-type message; data messages already queued are still delivered.
         */
        public void release() {
            PushService socket = owner.get();
            if (socket != null) {
                removeCallbacks(socket.pingRunnable);
            }
            removeMessages(MSG_PING);
            removeMessages(MSG_RECONNECT);
            removeMessages(MSG_CANCEL_ALL);
        }

        /**
         * Control codes drive the connection; 105, 106, 108, 109 and 110 go to the held request of
         * one type, and 107 goes to a one-shot request.
         */
        @Override
        public void handleMessage(Message msg) {
            PushService socket = owner.get();
            if (socket == null) {
                return;
            }
            if (msg.what == MSG_PING) {
                socket.ping();
            } else if (msg.what == MSG_RECONNECT) {
                socket.connectWebSocket();
            } else if (msg.what == MSG_AUTH_FAILED) {
                //认证失败要更新token
                socket.connectWebSocket();
            } else if (msg.what == MSG_CANCEL_ALL) {
                socket.scheduleCancel();
            } else if (msg.what == 105) {
                if (socket.shuangTuRequest != null) {
                    socket.shuangTuRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 109) {
                if (socket.aceRequest != null) {
                    socket.aceRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 106) {
                if (socket.jiuZhuanRequest != null) {
                    socket.jiuZhuanRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 108) {
                if (socket.boDuanWangRequest != null) {
                    socket.boDuanWangRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 110) {
                if (socket.gcRequest != null) {
                    socket.gcRequest.onCallBack(msg.obj);
                }
            } else if (msg.what == 107) {
                // The entry is removed after delivery, so a second reply with the same qid finds
                // nothing.
                DataRequest request = socket.pendingRequests.get(msg.arg1);
                if (request != null) {
                    request.onCallBack((ArrayList<DataContent>) msg.obj);
                }
                socket.pendingRequests.remove(msg.arg1);
            }
        }
    }

    public enum DataType {
        JiuZhuan, ShuangTu, BoDuanWang, ACE, GC
    }

    /**
     * The label is the period value placed in indicator URLs, e.g. MIN_5 becomes period=5min.
     */
    public enum Period {
        MIN_1("1min"), MIN_5("5min"), MIN_15("15min"), MIN_30("30min"), MIN_60("60min"), DAY("1day"),
        WEEK("week"), MONTH("month"), SEASON("season"), HALF_YEAR("halfyear"), YEAR("year");

        private String label;

        Period(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The value is the split parameter in indicator URLs.
     */
    public enum SplitType {
        NONE(0), BEFORE(1), AFTER(2);
        private int splitValue;

        SplitType(int splitValue) {
            this.splitValue = splitValue;
        }

        public int getValue() {
            return splitValue;
        }
    }


    /**
     * The ACE type receives an ArrayList of ZhuBiDataVo; every other type receives an ArrayList of
     * DataContent.
     */
    public interface OnDataListener {
        /**
         * @param data 回调请求结果 可以是DataContent集合，也可以是ZhuBiDataVo集合
         */
        void onCallBack(Object data);
    }

    /**
     * Subclasses supply onCallBack; the request builds its own URL and qid from the fields below.
     */
    public abstract static class DataRequest implements OnDataListener {
        /**
         * Each pair differs only by sub=1, which marks a standing subscription; the TT templates
         * have no period, count or split slot.
         */
        private static final String url_st = "/indicator/calc?obj=%s&name=TT&period=min&start=%d&submod=2&qid=%s";
        private static final String url_st_sub = "/indicator/calc?obj=%s&name=TT&period=min&start=%d&submod=2&sub=1&qid=%s";
        private static final String url_jz = "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_jz_sub = "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_bdw = "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_bdw_sub = "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_gc = "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d&qid=%s";
        private static final String url_gc_sub = "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d&sub=1&qid=%s";
        private static final String url_ace = "/zhubi/min?obj=%s&field=%s&bigorder=20&start=%d&qid=%s";
        private static final String url_ace_sub = "/zhubi/min?obj=%s&field=%s&bigorder=20&sub=1&start=%d&qid=%s";

        private String stockCode;
        private int start;
        private boolean subscribe = false;
        private Period period;
        private DataType type;
        private SplitType split;
        private int count;
        private boolean cancel = false;

        public boolean isSubscribe() {
            return subscribe;
        }

        /**
         * Null period, type or split fall back to DAY, JiuZhuan and NONE; a count of 0 becomes 150
         * when the URL is built.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, Period period, DataType type, SplitType split, int count) {
            this.stockCode = stockCode;
            this.start = start;
            this.subscribe = subscribe;
            this.period = period;
            this.type = type;
            this.split = split;
            if (period == null) {
                this.period = Period.DAY;
            }
            if (type == null) {
                this.type = DataType.JiuZhuan;
            }
            if (split == null) {
                this.split = SplitType.NONE;
            }
            this.count = count;
        }

        public int getStart() {
            return start;
        }

        public SplitType getSplit() {
            return split;
        }

        public Period getPeriod() {
            return period;
        }

        public int getCount() {
            return count;
        }

        /**
         * Uses the defaults above and count 0.
         */
        public DataRequest(String stockCode, int start, boolean subscribe, DataType type) {
            this(stockCode, start, subscribe, null, type, null, 0);
        }

        /**
         * Returns null for an empty stock code or an unknown type, and every send path skips null.
         * For example, a one-shot JiuZhuan request for code "X1", start 0, default period, count
         * and split gives
         * /indicator/calc?obj=X1&name=TS&period=1day&start=0&count=150&split=0&qid= followed by
         * getIntQid().
         */
        String getRequestUrl(String stockCode, int start, boolean subscribe) {
            if (TextUtils.isEmpty(stockCode)) {
                return null;
            }
            if (type == DataType.JiuZhuan) {
                return String.format(Locale.getDefault(), subscribe ? url_jz_sub : url_jz, stockCode, period.getLabel(), start, count != 0 ? count : 150, split.getValue(), getQid());
            } else if (type == DataType.ShuangTu) {
                return String.format(Locale.getDefault(), subscribe ? url_st_sub : url_st, stockCode, start, getQid());
            } else if (type == DataType.BoDuanWang) {
                return String.format(Locale.getDefault(), subscribe ? url_bdw_sub : url_bdw, stockCode, period.getLabel(), start, count != 0 ? count : 150, split.getValue(), getQid());
            } else if (type == DataType.GC) {
                return String.format(Locale.getDefault(), subscribe ? url_gc_sub : url_gc, stockCode, period.getLabel(), start, count != 0 ? count : 150, split.getValue(), getQid());
            } else if (type == DataType.ACE) {
                // The field list sent depends on Functions.usesEntrustRatioFields for this code.
                String fields = Functions.usesEntrustRatioFields(stockCode) ? "WeiTuoMaiRuDaDanBiLi,WeiTuoMaiChuDaDanBiLi,ZongChengJiaoE" : "DaDanMaiRuE,DaDanMaiChuE";
                return String.format(Locale.getDefault(), subscribe ? url_ace_sub : url_ace, stockCode, fields, start, getQid());
            }
            return null;
        }

        String getRequestUrl() {
            return getRequestUrl(stockCode, start, subscribe);
        }

        DataType getType() {
            return type;
        }

        /**
         * Subscribed TS, LDS and GC requests and all TT and ACE requests use fixed names, which
         * dispatchData maps to the held slots. One-shot TS, LDS and GC requests use a numeric hash
         * that dispatchData routes through pendingRequests.
         */
        String getQid() {
            if (type == DataType.JiuZhuan) {
                if (subscribe) {
                    return "TS";
                }
                return String.valueOf(getIntQid());
            } else if (type == DataType.BoDuanWang) {
                if (subscribe) {
                    return "LDS";
                }
                return String.valueOf(getBoDuanWangIntQid());
            } else if (type == DataType.GC) {
                if (subscribe) {
                    return "GC";
                }
                return String.valueOf(getGCIntQid());
            } else if (type == DataType.ShuangTu) {
                return "TT";
            } else if (type == DataType.ACE) {
                return "ACE";
            }
            return null;
        }

        /**
         * Hash of the request parameters with count fixed at 150, so one-shot requests that differ
         * only in count share a key and the later one replaces the earlier in pendingRequests.
         */
        int getGCIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=GC&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        int getBoDuanWangIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=LDS&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        int getIntQid() {
            return String.format(Locale.getDefault(), "/indicator/calc?obj=%s&name=TS&period=%s&start=%d&count=%d&split=%d", stockCode, period.getLabel(), start, 150, split.getValue()).hashCode();
        }

        /**
         * The flag is set even with no socket, in which case no cancel frame goes out.
         */
        public void cancel() {
            cancel = true;

            if (client != null) {
                String url = "/cancel?qid=" + getQid();
                Functions.logDebug(TAG, "cancel:\t" + url + "\t" + toString());
                client.send(url);
            }
        }

        public void setNotCancel() {
            cancel = false;
        }

        public boolean isCancel() {
            return cancel;
        }

        /**
         * count and cancel are not compared, so requests differing only in those are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataRequest that = (DataRequest) o;

            if (start != that.start) return false;
            if (subscribe != that.subscribe) return false;
            if (stockCode != null ? !stockCode.equals(that.stockCode) : that.stockCode != null)
                return false;
            if (period != that.period) return false;
            if (type != that.type) return false;
            return split == that.split;

        }

        @Override
        public int hashCode() {
            int result = stockCode != null ? stockCode.hashCode() : 0;
            result = 31 * result + start;
            result = 31 * result + (subscribe ? 1 : 0);
            result = 31 * result + (period != null ? period.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (split != null ? split.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Used in the cancel log line.
            return "DataCallBack{" +
                    "stockCode='" + stockCode + '\'' +
                    ", start=" + start +
                    ", subscribe=" + subscribe +
                    ", period=" + period +
                    ", type=" + type +
                    ", split=" + split +
                    ", cancel=" + cancel +
                    '}';
        }
    }

    /**
     * Told when a push socket opens or fails: responseCode is the HTTP status of the upgrade
     * reply (101 when open, 401 when the server refuses the token), 0 when no reply came.
     */
    interface ConnectCallback {
        void onCompleted(Exception ex, WebSocket webSocket, int responseCode);
    }

    /**
     * Opens the WebSocket at url through AndroidAsync, as AsyncHttpClient.websocket does, and hands
     * the status of the upgrade reply on with the result.
     */
    private static void openWebSocket(String url, final ConnectCallback callback) {
        // The scheme is rewritten because the upgrade starts as a plain HTTP GET; the upgrade
        // headers are then added to it.
        final AsyncHttpRequest request = new AsyncHttpGet(url.replace("ws://", "http://").replace("wss://", "https://"));
        WebSocketImpl.addWebSocketUpgradeHeaders(request, (String[]) null);
        AsyncHttpClient.getDefaultInstance().execute(request, new HttpConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, AsyncHttpResponse response) {
                // 0 when no response arrived, which onConnected treats as a plain reconnect.
                int code = response == null ? 0 : response.code();
                if (ex != null) {
                    callback.onCompleted(ex, null, code);
                    return;
                }
                WebSocket webSocket = WebSocketImpl.finishHandshake(request.getHeaders(), response);
                // A refused upgrade (e.g. 401) yields no socket; the response is closed and the
                // callback still gets its status code.
                if (webSocket == null) {
                    response.close();
                }
                callback.onCompleted(null, webSocket, code);
            }
        });
    }
}

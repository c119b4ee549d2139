/*
 * Talks to the portfolio advisory server in two steps that share key fields on one lazily created
 * instance. requestAccessToken posts a JSON token body. When the reply arrives, handleResponse
 * decodes it with DataDecoder and stores md5Key and pubKey, together with the app sign from
 * TradeManager. commitDiagnose then builds a JSON record of the positions, signs it with md5Key,
 * encrypts it with pubKey and posts the hex result wrapped under "data". Replies are matched to
 * their request by identity against the stored request objects, and timeouts and network errors
 * are ignored.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.data;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.PostRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.util.StringUtils;
import com.android.dazhihui.ui.delegate.model.CryptoUtil;
import com.android.dazhihui.ui.delegate.model.DataDecoder;
import com.android.dazhihui.ui.delegate.model.TradeManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioApi implements ResponseListener {

    private final String BASE_URL = "http://advisor.example:8413";
    /**
     * Most recent request of each kind; handleResponse identifies replies by comparing references
     * to these fields, so a newer request replaces the older one for matching.
     */
    private PostRequest tokenRequest;
    private PostRequest diagnoseRequest;
    /**
     * The three key fields are set only by a token reply and stay null until one has been handled.
     */
    private String pubKey;
    private String md5Key;
    private String appSign;
    private static PortfolioApi instance;

    /**
     * Built on the first call; later calls return the same object, so all callers share the keys
     * it holds.
     */
    public static PortfolioApi getInstance() {
        if (instance == null) {
            instance = new PortfolioApi();
        }
        return instance;
    }

    /**
     * 获取秒级时间戳
     */
    private String getTimeStamp() {
        // Milliseconds are divided down to whole seconds; for example, 12,345,678 ms gives
        // "12345".
        return System.currentTimeMillis() / 1000 + "";
    }

    private String md5(String encrypt, String md5Key) {
        String sign = "";
        String e = encrypt;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest input is the first argument, then the second, then the first again, as
            // UTF-8; arguments "k" and "t" digest "ktk". The hex result is uppercased, and any
            // failure yields an empty string.
            byte[] result = digest.digest(new StringBuilder().append(e).append(md5Key).append(e).toString().getBytes("UTF-8"));
            sign = StringUtils.bytesToHex(result);
        } catch (Exception e1) {
            Functions.printException(e1);
        }
        return sign.toUpperCase();
    }


    public void requestAccessToken() {
        tokenRequest = new PostRequest();
        String getTokenUrl = "/Api/getAccessTokenKey";
        tokenRequest.setUrl(BASE_URL + getTokenUrl);
        tokenRequest.setResponseListener(this);
        JSONObject token = new JSONObject();
        tokenRequest.setHeader("Content-Type", "application/json");
        try {
            token.put("token", "YOUR_ACCESS_TOKEN");
            StringEntity entity = new StringEntity(token.toString(), "UTF-8");
            tokenRequest.setEntity(entity);
        } catch (Exception ex) {
            Functions.printException(ex);
        }
        NetworkManager.getInstance().sendRequest(tokenRequest);
    }

    /**
     * 提交诊断并转投顾
     */
    public void commitDiagnose(ArrayList<PositionItem> items, String advisorId) {
        // info holds the signed and encrypted fields, and header is the outer body that is
        // actually posted.
        JSONObject info = new JSONObject();
        JSONObject header = new JSONObject();
        try {
            info.put("appSign", appSign);
            info.put("advisorId", advisorId);
            // Gson serializes the positions to a JSON array text, which is stored as a string
            // value inside info.
            info.put("positionJson", (new com.google.gson.Gson()).toJson(items).toString());
            info.put("configName", "\u914d\u7f6e\u4e00");
            info.put("timestamp", getTimeStamp());
            // The sign is computed after the timestamp is put, so it reads back the same timestamp
            // value that the payload carries.
            info.put("sign", md5(md5Key, info.getString("timestamp")));
            String data = encrypt(info.toString());
            // Encryption failure returns an empty string, and in that case no request is sent.
            if (data.length() == 0) {
                return;
            }
            header.put("data", data);
        } catch (JSONException e) {
            Functions.printException(e);
        }
        diagnoseRequest = new PostRequest();
        String url = "/Api/commitHelpDiagnose";
        diagnoseRequest.setUrl(BASE_URL + url);
        diagnoseRequest.setResponseListener(this);
        diagnoseRequest.setHeader("Content-Type", "application/json");
        try {
            StringEntity entity = new StringEntity(header.toString(), "UTF-8");
            diagnoseRequest.setEntity(entity);
        } catch (Exception ex) {
            Functions.printException(ex);
        }
        NetworkManager.getInstance().sendRequest(diagnoseRequest);
    }

    /**
     * CryptoUtil encrypts the UTF-8 bytes of str with pubKey, and the result is hex-encoded; any
     * exception is logged and an empty string is returned.
     */
    private String encrypt(String str) {
        String encryList;
        try {
            byte[] encryptByte = CryptoUtil.encrypt(str.getBytes("UTF-8"), pubKey, true);
            encryList = StringUtils.bytesToHex(encryptByte);
        } catch (Exception e) {
            Functions.printException(e);
            encryList = "";
        }
        return encryList;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The response is cast so its raw bytes can be read in both branches.
        BinaryResponse r = (BinaryResponse) response;
        if (request == tokenRequest) {
            try {
                // The token reply is read as UTF-8 text, run through DataDecoder, and then parsed;
                // both keys come from its "data" object.
                String value = new String(r.getData(), "UTF-8");
                String deryValue = new String(DataDecoder.decode(value), "UTF-8");
                JSONObject tokenObj = new JSONObject(deryValue);
                JSONObject content = tokenObj.getJSONObject("data");
                md5Key = content.getString("md5Key");
                pubKey = content.getString("pubKey");
                // The app sign is captured only here, so commitDiagnose has it only after a token
                // reply has been handled.
                appSign = TradeManager.getAppSign();
            } catch (JSONException e) {
                Functions.printException(e);
            } catch (UnsupportedEncodingException e) {
                Functions.printException(e);
            } catch (Exception e) {
                Functions.printException(e);
            }

        } else if (request == diagnoseRequest) {
            try {
                // The diagnosis reply is plain JSON; success means header.error equals "200",
                // after which the currently tracked activity shows a toast and finishes.
                String value = new String(r.getData(), "UTF-8");
                JSONObject resObj = new JSONObject(value);
                JSONObject content = resObj.getJSONObject("header");
                String error = content.getString("error");
                if (error.equals("200")) {
                    ActivityTracker.getInstance().getCurrentActivity().showShortToast("\u5df2\u6210\u529f\u53d1\u9001\u81f3\u6295\u987e\uff01");
                    ActivityTracker.getInstance().getCurrentActivity().finish();
                }
            } catch (JSONException e) {
                Functions.printException(e);
            } catch (UnsupportedEncodingException e) {
                Functions.printException(e);
            } catch (Exception e) {
                Functions.printException(e);
            }
        }

    }

    @Override
    public void handleTimeout(Request request) {

    }

    @Override
    public void netException(Request request, Exception ex) {

    }

}

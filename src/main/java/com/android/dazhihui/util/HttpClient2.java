/*
 * Builds form-encoded requests and hands them to the shared NetworkManager. request puts the
 * encoded pairs in the URL of an HttpRequest, and post sends the same encoding as the UTF-8 body
 * of a PostRequest. Both then go through send, which copies the caller's headers onto the request,
 * attaches a listener that turns the reply bytes into UTF-8 text for the callback, and queues the
 * request.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BinaryResponse;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.PostRequest;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.strategy.callback.HttpResultCallback;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Calls of the strategy servers (through NetworkManager): a GET with its parameters in the query, or
 * a POST of form fields, each with extra headers (the sign); the callback gets the reply text, null
 * when the call failed.
 */
public class HttpClient2 {

    public static void request(String url, Map<String, String> params, Map<String, String> headers, String method, HttpResultCallback callback) {
        String query = form(params.entrySet());
        HttpRequest request = new HttpRequest();
        request.setUrl(url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query);
        send(request, headers, callback);
    }

    public static void post(String url, List<Map.Entry<String, String>> fields, Map<String, String> headers, HttpResultCallback callback) {
        PostRequest request = new PostRequest();
        request.setUrl(url);
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        try {
            // If UTF-8 were refused, the failure is only logged and the request still goes out
            // without a body.
            request.setEntity(new StringEntity(form(fields), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Functions.printException(e);
        }
        send(request, headers, callback);
    }

    private static String form(Iterable<Map.Entry<String, String>> fields) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields) {
                // Only values are percent-encoded; keys go in as they are. "&" precedes every pair
                // but the first, so {a="x y", b="1"} gives "a=x+y&b=1".
                sb.append(sb.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The try wraps the whole loop, so an encoding failure returns the pairs built up to
            // that point.
            Functions.printException(e);
        }
        return sb.toString();
    }

    private static void send(HttpRequest request, Map<String, String> headers, final HttpResultCallback callback) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        // The listener must be attached before sendRequest, since the reply is delivered only
        // through it.
        request.setResponseListener(new ResponseListener() {
            @Override
            public void handleResponse(Request request, Response response) {
                try {
                    // The reply is taken to be a BinaryResponse and its bytes are read as UTF-8.
                    callback.onResult(new String(((BinaryResponse) response).getData(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    callback.onResult(null);
                }
            }

            @Override
            public void handleTimeout(Request request) {
                // A timeout, a network error and a decoding failure all report null, so the
                // callback cannot tell them apart.
                callback.onResult(null);
            }

            @Override
            public void netException(Request request, Exception ex) {
                callback.onResult(null);
            }
        });
        NetworkManager.getInstance().sendRequest(request);
    }
}

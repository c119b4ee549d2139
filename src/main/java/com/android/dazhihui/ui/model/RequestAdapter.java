package com.android.dazhihui.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends requests for its owner and hands their outcome to the *Ex methods, only for requests the
 * owner registered and has not removed. An auto request is sent again every period until removed.
 */
public abstract class RequestAdapter implements IRequestAdapterListener {
    private final Set<Request> registered = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Request autoRequest;
    private long autoPeriod;

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void handleResponse(Request request, Response response) {
            if (registered.contains(request)) {
                handleResponseEx(request, response);
            }
        }

        @Override
        public void netException(Request request, Exception ex) {
            if (registered.contains(request)) {
                netExceptionEx(request, ex);
            }
        }

        @Override
        public void handleTimeout(Request request) {
            if (registered.contains(request)) {
                handleTimeoutEx(request);
            }
        }
    };

    private final Runnable autoSend = new Runnable() {
        @Override
        public void run() {
            if (autoRequest != null && autoPeriod > 0) {
                sendRequest(autoRequest);
                handler.postDelayed(this, autoPeriod);
            }
        }
    };

    public abstract void handleResponseEx(Request request, Response response);

    public abstract void netExceptionEx(Request request, Exception exception);

    public abstract void handleTimeoutEx(Request request);

    @Override
    public void registRequestListener(Request request) {
        if (request != null) {
            this.registered.add(request);
            request.setResponseListener(this.listener);
        }
    }

    @Override
    public void sendRequest(Request request) {
        if (request != null) {
            NetworkManager.getInstance().sendRequest(request);
        }
    }

    @Override
    public void removeRequest(Request request) {
        this.registered.remove(request);
        if (request == this.autoRequest) {
            this.autoRequest = null;
            this.handler.removeCallbacks(this.autoSend);
        }
    }

    @Override
    public void setAutoRequest(Request request) {
        this.autoRequest = request;
        registRequestListener(request);
        this.handler.removeCallbacks(this.autoSend);
        if (request != null && this.autoPeriod > 0) {
            this.handler.postDelayed(this.autoSend, this.autoPeriod);
        }
    }

    @Override
    public void setAutoRequestPeriod(long period) {
        this.autoPeriod = period;
    }
}

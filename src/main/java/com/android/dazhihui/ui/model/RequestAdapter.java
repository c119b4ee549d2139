package com.android.dazhihui.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the requests of one screen or widget: answers reach the owner (the Ex methods) only for
 * requests registered here, and one request can be repeated on a period (a quote that refreshes).
 */
public abstract class RequestAdapter implements ResponseListener, IRequestAdapterListener {
    private final List<Request> requests = new ArrayList<Request>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Request autoRequest;
    private long autoRequestPeriod;
    private boolean autoRunning;

    private final Runnable autoSend = new Runnable() {
        @Override
        public void run() {
            if (!autoRunning) {
                return;
            }
            if (autoRequest != null) {
                sendRequest(autoRequest);
            }
            handler.postDelayed(this, autoRequestPeriod);
        }
    };

    public abstract void handleResponseEx(Request request, Response response);

    public abstract void netExceptionEx(Request request, Exception exception);

    public abstract void handleTimeoutEx(Request request);

    @Override
    public void registRequestListener(Request request) {
        if (request == null) {
            return;
        }
        request.setResponseListener(this);
        if (!requests.contains(request)) {
            requests.add(request);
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
        requests.remove(request);
        if (request == autoRequest) {
            autoRequest = null;
        }
    }

    @Override
    public void setAutoRequest(Request request) {
        autoRequest = request;
    }

    /** Sets the period of the repeated request; a running repetition restarts with it. */
    @Override
    public void setAutoRequestPeriod(long period) {
        autoRequestPeriod = period;
        if (autoRunning) {
            startAutoRequestPeriod();
        }
    }

    /** Starts repeating the auto request, the first repetition one period from now. */
    public void startAutoRequestPeriod() {
        handler.removeCallbacks(autoSend);
        if (autoRequestPeriod <= 0) {
            return;
        }
        autoRunning = true;
        handler.postDelayed(autoSend, autoRequestPeriod);
    }

    /** Stops the repetition. */
    public void stop() {
        autoRunning = false;
        handler.removeCallbacks(autoSend);
    }

    /** Forgets every request: answers that still come are dropped. */
    public void clearRequest() {
        requests.clear();
        autoRequest = null;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (requests.contains(request)) {
            handleResponseEx(request, response);
        }
    }

    @Override
    public void netException(Request request, Exception ex) {
        if (requests.contains(request)) {
            netExceptionEx(request, ex);
        }
    }

    @Override
    public void handleTimeout(Request request) {
        if (requests.contains(request)) {
            handleTimeoutEx(request);
        }
    }
}

/*
 * Makes one connection to a single host on a worker thread of its own, separate from any shared
 * quote connection. connect() copies the address, request and callback as they are at that moment,
 * so the setters must be called first. Once the socket is up, the callback may stop the attempt;
 * otherwise AppConfig hears of the host, the request's bytes go out, and one reply frame (type
 * short, body length int, body) is read for each packet of the request. Each reply, timeout or
 * error reaches the request's listener through answer() on the activity's UI thread.
 */
package com.android.dazhihui.network;

import android.app.Activity;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.util.Functions;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Opens a connection of its own to one quote server, off the main thread: reports the connection
 * to the callback, then sends the request over it and hands the replies to the request's listener
 * on the activity's thread. Used to test hosts and to switch to one (see
 * AppConfig.prepareHostSwitch).
 */
public class ConnectionHandler {
    private static final int CONNECT_TIMEOUT = 5000;

    /** Told of a made connection; returning false drops it without sending the request. */
    public interface ResultCallback {
        boolean onConnected(String host, int port);
    }

    public String host;
    public int port;
    private final Activity activity;
    private ResultCallback callback;
    private RequestTask request;

    public ConnectionHandler(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setRequest(RequestTask request) {
        this.request = request;
    }

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void connect() {
        // The fields are copied into finals, so setter calls made after connect() do not change an
        // attempt that is already running.
        final String h = host;
        final int p = port;
        final RequestTask task = request;
        final ResultCallback cb = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    if (task != null) {
                        task.setAddress(h + (h.contains(":") ? "/" : ":") + p);
                        task.setStartTime(System.currentTimeMillis());
                    }
                    socket.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT);
                    // A refusal returns before onHostConnected and before anything is sent; the
                    // finally block still closes the socket.
                    if (cb != null && !cb.onConnected(h, p)) {
                        return;
                    }
                    AppConfig.getInstance().onHostConnected(h, p);
                    if (task == null) {
                        return;
                    }
                    // The request's timeout is cast to int and limits each read. A frame that does
                    // not arrive in time ends the loop through SocketTimeoutException.
                    socket.setSoTimeout((int) task.getTimeout());
                    socket.getOutputStream().write(task.toBytes());
                    socket.getOutputStream().flush();
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    // Exactly one frame is read for each packet sent. Frames already handed on
                    // stay delivered if a later read fails.
                    for (int i = 0; i < task.getPackets().length; i++) {
                        int type = in.readUnsignedShort();
                        byte[] body = new byte[in.readInt()];
                        in.readFully(body);
                        answer(task, new PacketResponse(type, body), null, false);
                    }
                    task.sendBoundMessage();
                } catch (SocketTimeoutException e) {
                    // This handler comes before the IOException handler because
                    // SocketTimeoutException is a subclass of it. A connect that times out also
                    // ends here, and then onConnectFailed is not called.
                    answer(task, null, null, true);
                } catch (final IOException e) {
                    // Both calls are posted to the same UI thread, so onConnectFailed runs before
                    // the listener's netException.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnectFailed(e);
                        }
                    });
                    answer(task, null, e, false);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "ConnectionHandler").start();
    }

    /**
     * Nothing is posted when there is no task or no listener. A timeout takes precedence over an
     * error, and an error over a response.
     */
    private void answer(final RequestTask task, final PacketResponse response, final Exception error, final boolean timeout) {
        if (task == null || task.getResponseListener() == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResponseListener listener = task.getResponseListener();
                if (timeout) {
                    listener.handleTimeout(task);
                } else if (error != null) {
                    listener.netException(task, error);
                } else {
                    listener.handleResponse(task, response);
                }
            }
        });
    }

    /** The connection could not be made or broke off; the request's listener hears of it next. */
    protected void onConnectFailed(Exception e) {
        Functions.printException(e);
    }
}

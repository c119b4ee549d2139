package com.android.dazhihui.network;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The socket to the trade server (AppConfig.getDefaultServer()). Requests go out one at a time
 * from a worker thread; a reader thread collects the frames. A new connection first agrees on a
 * session key: packet 10 fetches the server's RSA key (refused unless it is the pinned one,
 * AppConfig.getTradeServerKey()), packet 11 sends the client nonce and the
 * RSA-wrapped salt and gets back the stream sequence and session token. Listeners are answered on
 * the main thread. Each connection has a new number, so a login is known to hold only on the
 * connection it was made on.
 */
public final class TradeConnection {
    private static final Object CLOSED = new Object();
    private static TradeConnection instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
    private volatile Socket socket;
    private volatile int connectionId;

    public static synchronized TradeConnection getInstance() {
        if (instance == null) {
            instance = new TradeConnection();
        }
        return instance;
    }

    public boolean isOpen() {
        Socket s = this.socket;
        return s != null && !s.isClosed();
    }

    /** Number of the current connection; 0 before the first. */
    public int getConnectionId() {
        return this.connectionId;
    }

    public void send(final TradeRequest2 request) {
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                exchange(request);
            }
        });
    }

    private void exchange(final TradeRequest2 request) {
        final ResponseListener listener = request.getResponseListener();
        try {
            open(AppConfig.getDefaultServer(), request.getTimeout());
            final TradePacket[] reply = roundTrip(request.getPackets(), request, request.getTimeout());
            answer(listener, new Runnable() {
                @Override
                public void run() {
                    listener.handleResponse(request, new PacketResponse2(reply[0]));
                }
            });
        } catch (final SocketTimeoutException e) {
            close();
            answer(listener, new Runnable() {
                @Override
                public void run() {
                    listener.handleTimeout(request);
                }
            });
        } catch (final Exception e) {
            Functions.printException(e);
            close();
            answer(listener, new Runnable() {
                @Override
                public void run() {
                    listener.netException(request, e);
                }
            });
        }
    }

    private void answer(ResponseListener listener, Runnable call) {
        if (listener != null) {
            this.mainHandler.post(call);
        }
    }

    /**
     * Opens the connection to address ("host:port") and agrees on the session key, if no
     * connection is open; then runs onReady or onError on the main thread.
     */
    public void connect(final String address, final Runnable onReady, final Runnable onError) {
        this.worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    open(address, 15000L);
                    mainHandler.post(onReady);
                } catch (Exception e) {
                    Functions.printException(e);
                    close();
                    mainHandler.post(onError);
                }
            }
        });
    }

    private void open(String server, long timeout) throws Exception {
        if (isOpen()) {
            return;
        }
        String[] address = server.split(":");
        Socket s = new Socket();
        s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), (int) timeout);
        synchronized (this) {
            this.replies.clear();
            TradePacket.reset();
            TradePacket.clearPendingBytes();
            this.socket = s;
            this.connectionId++;
        }
        startReader(s);

        TradePacket[] key = roundTrip(new TradePacket[]{new TradePacket(10, new byte[0])}, null, timeout);
        // only the trade server's own key (its pinned fingerprint) may wrap the nonce
        if (!AppConfig.getTradeServerKey().equals(StringUtils.bytesToHex(MessageDigest.getInstance("SHA-256").digest(key[0].getPayload())))) {
            throw new GeneralSecurityException("the trade server's key does not match its pin");
        }
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key[0].getPayload()));
        TradePacket.initRsaKey(publicKey);
        PacketBuilder hello = new PacketBuilder();
        hello.writeBytes(TradePacket.clientNonce.getBytes());
        hello.writeBytes(TradePacket.encryptedNonce);
        TradePacket[] session = roundTrip(new TradePacket[]{new TradePacket(11, hello.toByteArray())}, null, timeout);
        PacketBuilder in = new PacketBuilder(session[0].getPayload());
        int sequence = in.readInt();
        byte[] token = in.readBytes(session[0].getPayload().length - 4);
        TradePacket.setSession(sequence, new String(token));
    }

    private void startReader(final Socket s) throws IOException {
        final InputStream in = s.getInputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        TradePacket[] packets = TradePacket.decodePackets(chunk);
                        if (packets != null && packets.length > 0) {
                            replies.add(packets);
                        }
                    }
                } catch (IOException e) {
                    // closed by close() or by the server
                } catch (RuntimeException e) {
                    // a frame that does not decode: the stream is out of step, so it ends here
                    Functions.printException(e);
                }
                synchronized (TradeConnection.this) {
                    if (socket == s) {
                        // the server ended it: wake a request that waits for its reply
                        close();
                        replies.add(CLOSED);
                    } else if (socket == null) {
                        // close() ended it: a request that waits for its reply fails now, not at its timeout
                        replies.add(CLOSED);
                    }
                }
            }
        }, "trade-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private TradePacket[] roundTrip(TradePacket[] packets, TradeRequest2 request, long timeout) throws Exception {
        OutputStream out = this.socket.getOutputStream();
        out.write(TradePacket.encodePackets(packets, request != null ? request : new TradeRequest2(packets)));
        out.flush();
        Object reply = this.replies.poll(timeout, TimeUnit.MILLISECONDS);
        if (reply == null) {
            throw new SocketTimeoutException("no trade reply in " + timeout + " ms");
        }
        if (reply == CLOSED) {
            throw new IOException("trade connection closed");
        }
        return (TradePacket[]) reply;
    }

    /** Drops the connection; the next request opens a new one (with a new session). */
    public synchronized void close() {
        Socket s = this.socket;
        this.socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Functions.printException(e);
            }
        }
    }
}

/*
 * Drives NetworkManager's binary request path against a loopback server socket. The socket reads
 * each frame as a two-byte type, a four-byte length and that many body bytes, and it counts frames
 * without answering unless a test writes a reply itself. Each test points the dispatch at this
 * socket, sends requests built by quote() and checks the callbacks that Outcome records. A timeout
 * fires when the main looper is idled past it, and a hang-up gives netException. Five requests go
 * out at once while a sixth waits until a reply or a timeout frees a slot.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary side of NetworkManager against a quote server that never answers (or hangs up), so
 * the queue rules of RequestDispatcher and the timeout and lost-connection paths show.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    /**
     * Bound to port 0 on loopback, so the system picks a free port, which is then handed to the
     * dispatch.
     */
    private ServerSocket server;
    /**
     * Written by the server thread and polled by the test thread, hence atomic.
     */
    private final AtomicInteger framesReceived = new AtomicInteger();
    /**
     * Set once the client connects, so that a test can write a reply frame back on the same
     * socket.
     */
    private volatile Socket peer;
    /**
     * Read by the server thread after each frame; when it is set, the socket closes after the
     * first frame.
     */
    private volatile boolean hangUp;

    static class Outcome implements ResponseListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void handleResponse(Request request, Response response) {
            calls.add("response");
        }

        @Override
        public void netException(Request request, Exception ex) {
            calls.add("netException");
        }

        @Override
        public void handleTimeout(Request request) {
            calls.add("timeout");
        }
    }

    @Before
    public void silentServer() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                Socket s = server.accept();
                peer = s;
                DataInputStream in = new DataInputStream(s.getInputStream());
                // Loops until the client closes or hangUp is set; the body is read in full and
                // thrown away, since only the count matters.
                while (true) {
                    in.readUnsignedShort();
                    in.readFully(new byte[in.readInt()]);
                    framesReceived.incrementAndGet();
                    if (hangUp) {
                        s.close();
                        return;
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a thread still blocked in accept or read does not keep the test JVM running.
        t.setDaemon(true);
        t.start();
        // screens of earlier tests (Robolectric never destroys them) still listen for a new dispatch
        // and would ask again on it: only this test's requests reach the silent server
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(NetworkManager.getInstance(), "marketListeners")).clear();
        DispatchStand.use("127.0.0.1:" + server.getLocalPort());
    }

    @After
    public void stop() throws IOException {
        NetworkManager.getInstance().setDispatchChanged(true);
        server.close();
    }

    /**
     * Builds a quote request of type 2955 whose body is the short 106, the short 0 and one stock
     * code; the listener and the timeout, which the tests give in milliseconds, go on the task.
     */
    private static RequestTask quote(ResponseListener listener, long timeout) {
        RequestPacket packet = new RequestPacket(2955);
        packet.writeShort(106);
        packet.writeShort(0);
        packet.writeStringArray(new String[]{"SH600000"});
        RequestTask task = new RequestTask(packet);
        task.setResponseListener(listener);
        task.setTimeout(timeout);
        return task;
    }

    @Test
    public void unansweredRequestReachesHandleTimeout() throws Exception {
        Outcome outcome = new Outcome();
        NetworkManager.getInstance().sendRequest(quote(outcome, 300));
        // Waiting for the frame first shows that the request went out; idling the main looper 400
        // ms, past its 300 ms timeout, then delivers only the timeout callback.
        assertTrue(Stand.until(() -> framesReceived.get() == 1, 5000));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of("timeout"), outcome.calls);
    }

    @Test
    public void lostConnectionReachesNetException() throws Exception {
        // The server closes the socket after the first frame while the request is pending and its
        // 15 s timeout is far off, so only netException can come.
        hangUp = true;
        Outcome outcome = new Outcome();
        NetworkManager.getInstance().sendRequest(quote(outcome, 15000));

        assertTrue(Stand.until(() -> !outcome.calls.isEmpty(), 5000));
        assertEquals(List.of("netException"), outcome.calls);
    }

    @Test
    public void sixthRequestWaitsForAFreePendingSlot() throws Exception {
        Outcome outcome = new Outcome();
        // Six requests with long timeouts: five go out and the sixth stays queued, as the frame
        // count holding at 5 after a further 300 ms shows.
        for (int i = 0; i < 6; i++) {
            NetworkManager.getInstance().sendRequest(quote(outcome, 15000));
        }
        assertTrue(Stand.until(() -> framesReceived.get() == 5, 5000));
        Thread.sleep(300);
        assertEquals(5, framesReceived.get());

        // one reply frees a slot and the sixth request goes out
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // A reply frame of the request's type 2955 with a zero-length body; one response callback
        // and the sixth frame follow.
        out.writeShort(2955);
        out.writeInt(0);
        out.flush();
        assertTrue(Stand.until(() -> framesReceived.get() == 6 && !outcome.calls.isEmpty(), 5000));
        assertEquals(List.of("response"), outcome.calls);
    }

    @Test
    public void timedOutRequestGivesUpItsPendingSlot() throws Exception {
        Outcome outcome = new Outcome();
        // Five requests with 200 ms timeouts fill the pending slots, so the sixth, with a long
        // timeout, can only go out once they have expired.
        for (int i = 0; i < 5; i++) {
            NetworkManager.getInstance().sendRequest(quote(outcome, 200));
        }
        assertTrue(Stand.until(() -> framesReceived.get() == 5, 5000));
        NetworkManager.getInstance().sendRequest(quote(outcome, 15000));

        // the dispatcher drops a pending request once its start time plus timeout has passed
        assertTrue(Stand.until(() -> framesReceived.get() == 6, 5000));
        // Idling the main looper delivers the five timeout callbacks; the sixth request is still
        // pending and adds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("timeout", "timeout", "timeout", "timeout", "timeout"), outcome.calls);
    }
}

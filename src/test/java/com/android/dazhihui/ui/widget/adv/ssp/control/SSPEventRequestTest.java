/*
 * Sends one ad event report through the app's NetworkManager to a local HTTP server set up as
 * proxy. It checks the monitor address after encoding and the text of the reply handed to the
 * callback. The callback is answers::add, so the reply arrives as the list's first element, and
 * the test polls until that happens.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.testing.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.http.StubHttpServer;

/** Ad event reports: the monitor URL as the ad server gave it, made sendable, and its answer. */
@RunWith(RobolectricTestRunner.class)
public class SSPEventRequestTest {

    @Test
    public void monitorUrlIsEncodedAndAnswered() throws Exception {
        StubHttpServer http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        try {
            List<String> answers = new ArrayList<>();
            // The query holds non-ASCII characters and a space; the constructor must encode them
            // before sending.
            SSPEventRequest request = new SSPEventRequest("http://e.adtrack.example/show?m=m176&title=示例 应用", answers::add);
            // Each non-ASCII character becomes its UTF-8 bytes in percent form and the space
            // becomes %20, while the ASCII delimiters ? = & stay as they are.
            assertEquals("http://e.adtrack.example/show?m=m176&title=%E7%A4%BA%E4%BE%8B%20%E5%BA%94%E7%94%A8", request.getUrl());
            NetworkManager.getInstance().sendRequest(request);
            assertTrue(Stand.until(() -> !answers.isEmpty(), 10000));
            assertEquals("{\"result\":\"ok\"}", answers.get(0).trim());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave its port
            // and proxy setting in place.
            http.stop();
        }
    }
}

/*
 * Robolectric tests of how the app picks its quote hosts from the dispatch reply. A stub HTTP
 * server is set up as the proxy over a data directory, and the tests wait until
 * DispatchStand.hostList shows the expected host list.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.util.AppConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;
import stubs.quote.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class DispatchManagerTest {
    private StubHttpServer http;
    private QuoteServer quote;

    /**
     * Stops whichever stubs the test started. Not every test starts the quote server, so each one
     * is checked for null.
     */
    @After
    public void stopStubs() {
        if (http != null) {
            http.stop();
        }
        if (quote != null) {
            quote.stop();
        }
    }

    /**
     * An empty directory gives the dispatch request no reply, which is how the failure tests make
     * it fail.
     */
    private void serveFrom(Path dataDir) throws Exception {
        http = new StubHttpServer(dataDir, 0);
        http.start();
        http.useAsProxy();
    }

    @Test
    public void startTakesQuoteServersFromDispatchAndQuotesComeFromThere() throws Exception {
        // The quote server's port is read back with getPort rather than fixed, so the address
        // below uses whatever port it got.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        String address = "127.0.0.1:" + quote.getPort();
        Path dir = Files.createTempDirectory("dispatch");
        // Writes a dispatch reply that names only this quote server.
        DispatchStand.writeDispatch(dir, address);
        serveFrom(dir);

        DzhApplication.getInstance().initApp();

        // The host list is filled in asynchronously after initApp, so the test polls with a limit
        // of 10000.
        assertTrue(Stand.until(() -> DispatchStand.hostList().equals(List.of(address)), 10000));
        assertEquals(address, AppConfig.getInstance().getMarketAddress());

        // A one-element array lets the anonymous listener hand the reply back to the test.
        final PacketResponse[] reply = new PacketResponse[1];
        // The request is built for the address taken from dispatch, so a reply proves the quotes
        // came from the stub quote server.
        RequestTask task = AppConfig.getInstance().createRequest(new AppConfig.HostEntry(address));
        task.setResponseListener(new ResponseListener() {
            @Override
            public void handleResponse(Request request, Response response) {
                reply[0] = (PacketResponse) response;
            }

            @Override
            public void netException(Request request, Exception ex) {
            }

            @Override
            public void handleTimeout(Request request) {
            }
        });
        NetworkManager.getInstance().sendRequest(task);
        assertTrue(Stand.until(() -> reply[0] != null, 10000));

        PacketResponse.ResponseData data = reply[0].getResponseData();
        assertEquals(2955, data.type);
        PacketReader reader = new PacketReader(data.data);
        // Reads the reply fields in order; the two shorts skipped next are not checked.
        assertEquals(106, reader.readShort());
        reader.readShort();
        reader.readShort();
        assertEquals(1, reader.readShort());
        // The single entry must be the SH000001 index with its name 上证指数.
        assertEquals("SH000001", reader.readString());
        assertEquals("上证指数", reader.readString());
    }

    @Test
    public void failedDispatchFallsBackToMarketServerWhenNothingIsCached() throws Exception {
        // An empty DISPATCH_JSON means no earlier dispatch is cached to fall back on.
        DatabaseManager.getInstance().putString("DISPATCH_JSON", "");
        serveFrom(Files.createTempDirectory("empty"));

        DispatchManager.getInstance().requestDispatch();

        // The fallback is the MARKET_SERVER string resource split at commas, in its order.
        String[] fallback = DzhApplication.getInstance().getString(R.string.MARKET_SERVER).split(",");
        assertTrue(Stand.until(() -> DispatchStand.hostList().equals(Arrays.asList(fallback)), 10000));
    }

    @Test
    public void failedDispatchKeepsTheCachedServersWhenNoSplashImageIsForAndroid() throws Exception {
        DatabaseManager.getInstance().putString("DISPATCH_JSON", "{\"dddz\":[{\"dspip\":\"127.0.0.9\",\"dspport\":\"22955\"}],"
                + "\"startimg\":{\"data\":[{\"quanshang\":[{\"plat\":[2],\"pi\":\"1080*1920\",\"vs\":\"1\"}]}]}}");
        serveFrom(Files.createTempDirectory("empty"));

        DispatchManager.getInstance().requestDispatch();

        // After the failed fetch the hosts must still be that cached server, written as ip:port.
        assertTrue(Stand.until(() -> DispatchStand.hostList().equals(List.of("127.0.0.9:22955")), 10000));
    }
}

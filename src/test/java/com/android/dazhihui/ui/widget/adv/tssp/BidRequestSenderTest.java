/*
 * Sends bid requests for several slots to the ad exchange through a local HTTP proxy and checks
 * how the first bid becomes a TENCENT AdvertData. It also checks the request body built for a
 * slot, and that slots the exchange does not serve build no body. BidParam must be initialised
 * with the application before any request, since the body is built from it. bid() waits for
 * exactly one new result per call, so successive calls in a test line up with the results list.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.http.StubHttpServer;

/**
 * Bid requests to the ad exchange's stand-in (the HTTP stand-in answers the exchange's address): the OpenRTB-style body is built from
 * BidParam, posted, and the first bid becomes a TENCENT AdvertData with one item per image.
 */
@RunWith(RobolectricTestRunner.class)
public class BidRequestSenderTest {
    private StubHttpServer http;
    private final List<AdvertVo.AdvertData> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Device fields of the request need the phone-state permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        BidParam.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        http.stop();
    }

    /**
     * Remembers the list size first, so the new answer is found by index even if earlier results,
     * including nulls, are in the list.
     */
    private AdvertVo.AdvertData bid(int pcode) throws Exception {
        int before = results.size();
        BidRequestSender.sendRequest(pcode, results::add);
        assertTrue(Stand.until(() -> results.size() > before, 10000));
        return results.get(before);
    }

    @Test
    public void feedSlotGetsTheExchangesAd() throws Exception {
        AdvertVo.AdvertData data = bid(138);
        assertNotNull(data);
        assertEquals(AdvertVo.DisplayType.TENCENT, data.displayType);
        assertEquals("138", data.pcode);
        // closetype, vs (the bid id) and the counting id come from the exchange's bid.
        assertEquals("3", data.closetype);
        assertEquals("bid-138-1", data.vs);
        // two images: two items, shown in turn
        assertEquals(2, data.advList.size());
        // Playstyle 2 appears with two items, while a single banner item gets 0.
        assertEquals("2", data.playstyle);
        TsspAdvItem item = (TsspAdvItem) data.advList.get(1);
        assertEquals("http://image.example/tssp/feed2.jpg", item.img.get(0));
        // the bid has no size: the feed slot's 640*246
        assertEquals("640*246", item.imgpx.get(0));
        assertEquals("20343", item.countid);
        assertEquals("http://news.example/tssp/landing.html", item.callurl);
        // Each item carries the bid's impression monitor addresses as a list.
        assertEquals("[http://e.adtrack.example/show?b=bid-138-1]", item.impMonitorUrls.toString());
    }

    @Test
    public void bannerKeepsTheSizeItsBidGives() throws Exception {
        AdvertVo.AdvertData data = bid(112);
        assertEquals("0", data.playstyle);
        assertEquals("320*50", data.advList.get(0).imgpx.get(0));
        assertEquals("20345", data.advList.get(0).countid);
    }

    @Test
    public void noBidGivesNull() throws Exception {
        // Slot 105 builds a valid request, but the exchange's reply holds no bid, so the callback
        // gets null.
        assertNull(bid(105));
    }

    @Test
    public void requestBodyCarriesTheImpressionOfTheSlot() {
        JsonObject body = JsonParser.parseString(BidRequestBuilder.buildRequest(105)).getAsJsonObject();
        JsonObject imp = body.getAsJsonArray("imp").get(0).getAsJsonObject();
        assertEquals("105", imp.get("id").getAsString());
        // the Java field "Native" goes out as "native"
        assertTrue(imp.has("native"));
        // The native ext height is 246, the same as the feed slot size used when a bid gives none.
        assertEquals(246, imp.getAsJsonObject("native").getAsJsonObject("ext").get("h").getAsInt());
        assertEquals("Android", body.getAsJsonObject("device").get("os").getAsString());
        // The test flag is sent as false.
        assertFalse(body.get("test").getAsBoolean());
        // a slot the exchange does not serve builds no request
        assertNull(BidRequestBuilder.buildRequest(176));
    }
}

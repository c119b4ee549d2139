/*
 * Covers the SSP ad path: building the request JSON, parsing a reply into the slot's AdvertData,
 * caching it, and what a click does. A replayed reply file is fed directly into
 * SSPPostRequest.handleResponse, so parsing is tested without the network. The SSPManager
 * singleton's slot cache persists between tests and is cleared in setUp. The last test follows a
 * download ad through its confirm dialog, the download service, the stored download address and
 * material list, and the package-added broadcast that removes the material.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.service.SSPDownloadService;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.R;
import android.widget.TextView;
import android.net.Uri;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.content.Context;
import android.app.Dialog;

import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.http.StubHttpServer;

/**
 * The app's own SSP ads: the request JSON is built; the ad server's address is blank in the code, so
 * a request fails and the slot gets no ad; a reply, handed to the request as the server would send
 * it, is parsed into the slot's AdvertData and cached for ad_cache_time seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class SSPManagerTest {
    private StubHttpServer http;
    /**
     * Collects every AdvertData handed back, including nulls, in arrival order, so index 0 is the
     * first answer of the test.
     */
    private final List<AdvertVo.AdvertData> answers = new ArrayList<>();
    private int answered;

    @Before
    public void startStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The request builder reads phone identifiers, which needs this permission; the refused
        // case is tested separately.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        // Slots cached by an earlier test would otherwise answer from the cache and skip the path
        // under test.
        SSPManager.getInstance().removeSlots(176, 177, 178, 180);
    }

    @After
    public void stop() {
        http.stop();
    }

    /** The ad server's reply for the slot (test data), handed to the app's request for it. */
    private void request(int slot) throws Exception {
        // Reads the reply file for the slot relative to the project directory and passes its bytes
        // to handleResponse as a BinaryResponse, as if the network had delivered them.
        byte[] reply = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/resources/ssp/ad-" + slot + ".json"));
        SSPPostRequest request = new SSPPostRequest(slot, data -> answers.add(data));
        request.handleResponse(request, new com.android.dazhihui.network.protocol.BinaryResponse(reply));
    }

    @Test
    public void blankAdAddressGivesTheSlotNoAd() throws Exception {
        SSPManager.getInstance().requestAd(180, data -> {
            answers.add(data);
            answered++;
        });
        // Advances the main looper's clock one second so the posted request work runs and its
        // failure reaches the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Stand.until(() -> answered > 0, 10000));
        // A failed request yields null and leaves nothing cached for the slot.
        assertNull(answers.get(0));
        assertNull(SSPManager.getInstance().getAdvert(180));
    }

    @Test
    public void adOfASlotIsParsedAndCached() throws Exception {
        request(176);
        AdvertVo.AdvertData data = answers.get(0);
        assertNotNull(data);
        assertTrue(data.ssp);
        assertEquals("176", data.pcode);
        assertEquals(AdvertVo.DisplayType.SSP, data.displayType);
        assertEquals(1, data.advList.size());
        Native_Material material = data.advList.get(0).sspAdvertData.native_material;
        assertEquals("示例应用", material.app_name);
        assertEquals(Native_Material.INTERACTION_TYPE_DOWNLOAD, material.interaction_type);
        // vs is assembled from the material's image and logo addresses as two "&name=value" pairs.
        assertEquals("&image_url=http://image.example/ad/m176.png&logo_url=http://image.example/ad/m176_logo.png", data.vs);
        // A second request is answered from the cache at once.
        SSPManager.getInstance().requestAd(176, d -> answers.add(d));
        // assertSame shows that the cached object itself is handed back, synchronously, without a
        // new request.
        assertSame(data, answers.get(1));
    }

    @Test
    public void requestNamesTheSlotTheAppAsksFor() {
        JsonObject json = JsonParser.parseString(AdRequestBuilder.getInstance().buildRequestJson(177)).getAsJsonObject();
        // Slot 177 maps to its configured id, and its size and media type are fixed in the built
        // JSON.
        assertEquals("YOUR_SLOT_ID_2", json.getAsJsonObject("adslot").get("id").getAsString());
        assertEquals(640, json.getAsJsonObject("adslot").getAsJsonObject("adslot_size").get("width").getAsInt());
        assertEquals(1, json.getAsJsonObject("media").get("type").getAsInt());
        // device ids: IMEI, the app's device id, ANDROID_ID, in this order
        assertEquals(3, json.getAsJsonObject("device").getAsJsonArray("ids").size());
        assertEquals(4, json.getAsJsonObject("device").getAsJsonArray("ids").get(2).getAsJsonObject().get("type").getAsInt());
        // a slot the app has no id for is sent without one
        JsonObject other = JsonParser.parseString(AdRequestBuilder.getInstance().buildRequestJson(181)).getAsJsonObject();
        // For slot 181 the adslot object is still sent, only without an id field.
        assertFalse(other.getAsJsonObject("adslot").has("id"));
    }

    @Test
    public void requestIsBuiltWhenThePhonePermissionIsRefused() {
        // With the permission refused, reading the IMEI must not abort building the request; the
        // slot id is still filled in.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        JsonObject json = JsonParser.parseString(AdRequestBuilder.getInstance().buildRequestJson(177)).getAsJsonObject();
        assertEquals("YOUR_SLOT_ID_2", json.getAsJsonObject("adslot").get("id").getAsString());
    }

    @Test
    public void cachedAdExpiresAfterItsCacheTime() throws Exception {
        request(176);
        assertNotNull(SSPManager.getInstance().getAdvert(176));
        // 301 seconds of main-looper time is just past the cache time in slot 176's reply, so the
        // entry is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertNull(SSPManager.getInstance().getAdvert(176));
    }

    @Test
    public void adWithoutCacheTimeIsKept() throws Exception {
        request(177);
        // Slot 177's reply sets no cache time, and an hour later its ad is still cached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertNotNull(SSPManager.getInstance().getAdvert(177));
    }

    @Test
    public void unsuccessfulAdGivesNull() throws Exception {
        // Slot 178's reply parses to a null answer, and nothing is cached for it.
        request(178);
        assertNull(answers.get(0));
        assertNull(SSPManager.getInstance().getAdvert(178));
    }

    @Test
    public void surfingAdOpensItsPageWithTheClickPosition() throws Exception {
        request(177);
        Ads ads = answers.get(0).advList.get(0).sspAdvertData;
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The position string "5" ends up as y in the opened page's query, with x as -1. The
        // landing page opens in BrowserActivity via the nexturl extra.
        SSPManager.getInstance().onAdClick(ads, "资讯", screen, "5", null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/ad/m177.html?x=-1&y=5", page.getStringExtra("nexturl"));
        // The slot markers in click_url are replaced in place, on the ad object itself.
        assertFalse(ads.native_material.click_url.contains("SLOT_"));
    }

    @Test
    public void downloadAdAsksThenStartsTheDownloadAndForgetsTheAppOnceInstalled() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as connected Wi-Fi before the click.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        request(176);
        Ads ads = answers.get(0).advList.get(0).sspAdvertData;
        // the prompt shows over the app screen in front
        Activity screen = Robolectric.buildActivity(com.android.dazhihui.ui.screen.BaseActivity.class).setup().get();
        SSPManager.getInstance().onAdClick(ads, "示例应用", screen, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm prompt is a BaseDialog fragment with tag "" on the screen's fragment
        // manager; its content view holds the prompt text.
        BaseDialog prompt = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        Dialog window = prompt.getDialog();
        assertEquals("即将下载示例应用安装包,是否下载?", ((TextView) window.findViewById(R.id.content)).getText().toString());
        window.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts SSPDownloadService with the download address as the download_url
        // extra. The same address is stored under sspad/curent_download_url, and the app's
        // material is appended last to the stored materials.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SSPDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://download.example/app/demo.apk", service.getStringExtra("download_url"));
        assertEquals("http://download.example/app/demo.apk", SettingsStore.getInstance().getString("sspad", "curent_download_url"));
        assertEquals("com.example.demo", SSPManager.loadMaterials().get(SSPManager.loadMaterials().size() - 1).app_pkg);
        // the package arrives: its material is done with
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo"));
        // A package-added broadcast for the ad's package removes its material from the stored
        // list.
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        for (Native_Material m : SSPManager.loadMaterials()) {
            assertFalse("com.example.demo".equals(m.app_pkg));
        }
    }
}

/*
 * Drives SanbanConfigManager against a local StubHttpServer that acts as the app's HTTP proxy, so
 * config downloads are answered from files in a data folder. Each test starts with the stored STAR
 * and ChiNext config strings cleared in PreferenceStore. Tests wait with Stand.until for the
 * manager to save them, then read the parsed menus and index codes back, or check that bad replies
 * leave the stored values empty.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.TopMenuItem;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class SanbanConfigManagerTest {
    private StubHttpServer http;

    @Before
    public void nothingStored() {
        PreferenceStore store = PreferenceStore.getInstance(DzhApplication.getInstance());
        // These are the keys the manager saves to, so once they are cleared a fresh save shows as
        // a value that is no longer empty.
        store.setString("SANBAN_CFG", "");
        store.setString("SANBAN_CYB", "");
    }

    @After
    public void stopStub() {
        if (http != null) {
            http.stop();
        }
    }

    /**
     * Any earlier stub is stopped first, so only one server acts as the proxy at a time.
     */
    private void serveFrom(Path dataDir) throws Exception {
        if (http != null) {
            http.stop();
        }
        http = new StubHttpServer(dataDir, 0);
        http.start();
        http.useAsProxy();
    }

    private static String stored(String key) {
        return PreferenceStore.getInstance(DzhApplication.getInstance()).getString(key);
    }

    @Test
    public void startFetchesTheBoardMenusAndIndices() throws Exception {
        serveFrom(StubHttpServer.defaultDataDir());

        // The download here is started by initApp, not by a direct refresh call.
        DzhApplication.getInstance().initApp();

        // Downloads finish off the test thread, so the test polls until both keys hold data and
        // fails if the limit passes first.
        assertTrue(Stand.until(() -> !stored("SANBAN_CFG").isEmpty() && !stored("SANBAN_CYB").isEmpty(), 10000));
        SanbanConfigManager manager = SanbanConfigManager.getInstance();
        List<TopMenuItem> kcb = manager.getKcbMenus();
        assertEquals(2, kcb.size());
        assertEquals("科创板新股", kcb.get(0).getMenuname());
        assertEquals("http://news.example/wap/news/kcb_xg.html", kcb.get(0).getCallurl());
        assertEquals("101", kcb.get(0).getFlag_id());
        assertEquals("SH000688", manager.getKcbIndexes().get(0).getIndexCode());

        assertEquals("创业板注册制", manager.getCybMenus().get(0).getMenuname());
        List<IndexItem> cyb = manager.getCybIndexes();
        assertEquals("SZ399673", cyb.get(1).getIndexCode());
        assertEquals("新三板精选层", manager.getXsbMenus().get(0).getMenuname());
        assertEquals("SO899050", manager.getXsbIndexes().get(0).getIndexCode());
    }

    @Test
    public void menuAddressKeepsEverythingAfterTheFirstAmpersand() throws Exception {
        serveFrom(StubHttpServer.defaultDataDir());
        // refresh on its own starts a download, without initApp.
        SanbanConfigManager.getInstance().refresh();
        assertTrue(Stand.until(() -> !stored("SANBAN_CFG").isEmpty(), 10000));
        assertEquals("http://news.example/wap/news/kcb_gz.html?a=1&b=2",
                SanbanConfigManager.getInstance().getKcbMenus().get(1).getCallurl());
    }

    @Test
    public void brokenOrEmptyConfigsAreNotStored() throws Exception {
        Path dir = Files.createTempDirectory("cfg");
        // The two files sit under the host and path that the manager's requests go to, in the
        // layout the stub serves.
        Path api = dir.resolve("config.example/api/downloadJsonByName");
        Files.createDirectories(api);
        // a STAR config without board types, and a ChiNext reply that is not JSON
        Files.write(api.resolve("kcb_8600.json"),
                "[{\"data\":{\"sbcfg\":[],\"kcblm\":[{\"flag_id\":\"1\",\"info\":\"a&b\"}]}}]".getBytes(StandardCharsets.UTF_8));
        Files.write(api.resolve("cyb_8600.json"), "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        serveFrom(dir);

        SanbanConfigManager.getInstance().refresh();

        // There is no condition to wait for when nothing gets stored, so this waits the full limit
        // to give both downloads time to fail before the check.
        Stand.until(() -> false, 1500);
        assertEquals("", stored("SANBAN_CFG"));
        assertEquals("", stored("SANBAN_CYB"));
    }

    @Test
    public void withoutBoardConfigTheTwoFixedNeeqTypesApply() {
        SanbanConfigManager manager = SanbanConfigManager.getInstance();
        // Nothing was stored in this test, so these types come from the manager's built-in pair;
        // 140, outside that pair, is reported disabled.
        assertEquals(139, manager.getSanbanType("SO899001"));
        assertEquals(138, manager.getSanbanType("SO899002"));
        assertTrue(manager.isSanbanEnabled(139));
        assertTrue(manager.isSanbanEnabled(138));
        assertFalse(manager.isSanbanEnabled(140));
    }
}

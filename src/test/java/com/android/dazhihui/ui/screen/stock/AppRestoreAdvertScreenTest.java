/*
 * Tests the advert screen that MainScreen starts on returning from the background, and the slots
 * TsspAdManager treats as its own, with a StubHttpServer serving the advert config as HTTP proxy.
 * Before each test, the static lastAdvertDate is cleared, the config is loaded and the test waits
 * until slot 109 is present. Every controller built is recorded in opened, so the after step can
 * pause, stop and destroy each one before stopping the server. leaveAndReturn backgrounds
 * MainScreen, backdates its leave time and resumes it, returning the activity it started or null.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.advert.AdvertManager;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.adv.tssp.TsspAdManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.http.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class AppRestoreAdvertScreenTest {
    private StubHttpServer http;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void serveAdvertConfig() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        // lastAdvertDate is static, so it is reset to keep a previous test's time from deciding
        // whether an advert shows.
        AppRestoreAdvertScreen.lastAdvertDate = null;
        AdvertManager.getInstance().load();
        // Slot 109 appearing marks the asynchronous config load as finished, and this is polled
        // for up to 10 s.
        assertTrue(Stand.until(() -> AdvertManager.getInstance().getAdvertVo().getAdvert(109) != null, 10000));
    }

    @After
    public void stopStub() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        http.stop();
    }

    /** Leaves the main screen for the background and comes back; the started screen is returned. */
    private Intent leaveAndReturn(long minutesAway) {
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class).setup();
        opened.add(main);
        main.pause().stop();
        // Stopping MainScreen records the leave time, which must exist before it can be backdated.
        assertNotNull(AppRestoreAdvertScreen.lastAdvertDate);
        // For example, minutesAway 31 sets the leave time 1,860,000 ms before now.
        AppRestoreAdvertScreen.lastAdvertDate = new Date(System.currentTimeMillis() - minutesAway * 60000);
        main.restart().resume();
        // getNextStartedActivity returns null when the resume started nothing.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void afterTheWaitTheSplashAdvertShowsOpensItsLinkAndCloses() throws Exception {
        // Thirty-one minutes away starts the advert screen while 29 does not (see
        // withinTheWaitNoAdvertShows), so the threshold lies between the two.
        Intent started = leaveAndReturn(31);
        assertEquals(AppRestoreAdvertScreen.class.getName(), started.getComponent().getClassName());

        ActivityController<AppRestoreAdvertScreen> c = Robolectric.buildActivity(AppRestoreAdvertScreen.class, started).setup();
        opened.add(c);
        AppRestoreAdvertScreen screen = c.get();
        ViewFlipper flipper = screen.findViewById(R.id.flipper);
        // The flipper switches to child 1 asynchronously, so this polls for it.
        assertTrue(Stand.until(() -> flipper.getDisplayedChild() == 1, 10000));
        assertEquals("3", ((android.widget.TextView) screen.findViewById(R.id.skipTime)).getText().toString());

        screen.findViewById(R.id.ads).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://news.example/wap/news/xgfx/index.html", link.getStringExtra("nexturl"));
        // Clicking the advert both opens the BrowserActivity with the configured link and finishes
        // the advert screen.
        assertTrue(screen.isFinishing());

        // untouched, it closes by itself after the advert's 3 seconds
        ActivityController<AppRestoreAdvertScreen> c2 = Robolectric.buildActivity(AppRestoreAdvertScreen.class, started).setup();
        opened.add(c2);
        AppRestoreAdvertScreen again = c2.get();
        assertTrue(Stand.until(() -> ((ViewFlipper) again.findViewById(R.id.flipper)).getDisplayedChild() == 1, 10000));
        // Idling 2900 ms leaves it open and another 200 ms closes it, which puts the close between
        // 2.9 s and 3.1 s after the advert shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(again.isFinishing());
    }

    @Test
    public void withinTheWaitNoAdvertShows() {
        assertNull(leaveAndReturn(29));
    }

    @Test
    public void tsspSlotsAreThoseTheConfigGivesToTheExchange() {
        // Of the three slots checked, only 112 counts as a TSSP slot under the served config.
        assertTrue(TsspAdManager.getInstance().isTsspAdv(112));
        assertFalse(TsspAdManager.getInstance().isTsspAdv(105));
        assertFalse(TsspAdManager.getInstance().isTsspAdv(109));
    }
}

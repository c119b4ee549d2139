/*
 * Robolectric test of PortfolioScreen's four bottom-menu pages and of PortfolioApi sending a
 * diagnosis. A local HTTP server is started and used as the proxy so the advisor pages and API
 * calls reach it, and a trade login as customer 10001 provides the sign those pages carry. The
 * test waits, through reflection, until PortfolioApi holds its pubKey, which it fetches after the
 * screen opens, then commits two positions and waits for the screen to finish.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PortfolioApi;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ClinicReportFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ConsultExpertFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.InvestGroupFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.PersonCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.http.StubHttpServer;

/**
 * The portfolio screen's four pages; the advisor pages load with the customer's sign; the access key
 * fetched from the advisor host lets a diagnosis request through, signed and sealed as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioScreenTest {
    private StubHttpServer http;
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        // Port 0 lets the HTTP server choose a free port; useAsProxy then routes the app's HTTP
        // requests through it.
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        trade = new TradeStand();
        // The account 10001 logged in here is the appSign value the advisor page addresses carry.
        trade.login("10001", "111111");
    }

    @After
    public void stop() {
        trade.stop();
        http.stop();
    }

    private static Fragment page(PortfolioScreen screen, int index) {
        // Each lookup first idles the main looper, so a page added by the last click is committed
        // before it is found by tag.
        ShadowLooper.idleMainLooper();
        return screen.getSupportFragmentManager().findFragmentByTag("" + index);
    }

    private static String loadedUrl(Fragment page) {
        // The shadow reports the address last handed to the page's WebView.
        return shadowOf((WebView) page.getView().findViewById(R.id.myWeb)).getLastLoadedUrl();
    }

    @Test
    public void fourPagesAndADiagnosisSentToTheAdvisor() throws Exception {
        final PortfolioScreen screen = Robolectric.buildActivity(PortfolioScreen.class).setup().get();
        assertTrue(page(screen, 0) instanceof InvestGroupFragment);

        screen.findViewById(R.id.bottom_menu_button_2).performClick();
        assertTrue(page(screen, 1) instanceof ConsultExpertFragment);
        assertEquals("http://advisor.example:8412/index?appSign=10001", loadedUrl(page(screen, 1)));
        screen.findViewById(R.id.bottom_menu_button_3).performClick();
        assertTrue(page(screen, 2) instanceof ClinicReportFragment);
        screen.findViewById(R.id.bottom_menu_button_4).performClick();
        assertTrue(page(screen, 3) instanceof PersonCenterFragment);
        assertEquals("http://advisor.example:8412/homePage?appSign=10001", loadedUrl(page(screen, 3)));
        assertTrue(page(screen, 3).isVisible());
        // The second page, opened earlier, is hidden rather than removed, since it is still found
        // by its tag.
        assertTrue(!page(screen, 1).isVisible());

        // the access key arrives on opening; the diagnosis is then taken by the advisor host
        final java.lang.reflect.Field pubKey = PortfolioApi.class.getDeclaredField("pubKey");
        pubKey.setAccessible(true);
        assertTrue(Stand.until(() -> {
            try {
                // The same PortfolioApi.getInstance() is used for commitDiagnose below, so once
                // this is non-null that request goes out with a key.
                return pubKey.get(PortfolioApi.getInstance()) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked exception, so it is rethrown as an assertion
                // failure.
                throw new AssertionError(e);
            }
        }, 10000));
        ArrayList<PositionItem> items = new ArrayList<PositionItem>();
        items.add(new PositionItem("浦发银行", "SH600000", "10.21", "0.2500", "24485.798", "10.21"));
        // 50% of 1000000 at 48.97 is about 10210.33 shares, the same kind of value the editor
        // saves for a position.
        items.add(new PositionItem("中国平安", "SH601318", "48.97", "0.5000", "10210.332", "48.97"));
        PortfolioApi.getInstance().commitDiagnose(items, "A001");
        // A successful send finishes the screen, so the test waits for isFinishing before reading
        // the toast.
        assertTrue(Stand.until(screen::isFinishing, 10000));
        assertEquals("\u5df2\u6210\u529f\u53d1\u9001\u81f3\u6295\u987e\uff01", ShadowToast.getTextOfLatestToast());
    }
}

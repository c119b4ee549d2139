/*
 * Walks the stock-options home inside the main screen's trade tab from its logged-out state,
 * through an options login, to the option screens its rows start. A StubHttpServer acting as the
 * HTTP proxy and a TradeStand for trading are started before each test and stopped after it. The
 * login runs in a separate TradeLoginJz activity built from the Intent the home starts; afterwards
 * the main screen is handed the Intent the login starts and is resumed. Static state that the
 * login and routing leave behind is reset around each test so it does not carry into other tests.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.jzlogin.TradeLoginJz;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.http.StubHttpServer;

/** The options home (tab 个股期权 of the trade tab) after an options login, against the stand-in's option account. */
@RunWith(RobolectricTestRunner.class)
public class StockOptionsMenuTest {
    private StubHttpServer http;
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        // The HTTP stub serves its default data directory and the app's HTTP is routed through it
        // as a proxy.
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        trade = new TradeStand();
        // no routed arguments of an earlier test (e.g. StockChartScreenTest's fast-deal bundle, MobileLoginSMTest's login bundle)
        com.android.dazhihui.ui.router.BusinessRouter.getInstance().setBundle(null);
    }

    @After
    public void stop() {
        // the options login's mode is not the next test's
        TradeSession.accountMode = 0;
        // accountType is static like accountMode and is reset with it before the servers stop.
        com.android.dazhihui.ui.delegate.model.TradeManager.accountType = 0;
        trade.stop();
        http.stop();
    }

    @Test
    public void optionsLoginShowsTheOptionCapitalAndTheRowsOpenTheOptionScreens() throws Exception {
        // setup takes the main screen through create, start and resume.
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreen.class)).setup();
        MainScreen screen = main.get();
        screen.switchTab(MainContainer.TAB_TRADE);
        // The trade tab's current page is a DelegateMainFragment; idling the looper lets its
        // header finish building before a radio button is clicked.
        DelegateMainFragment tab = (DelegateMainFragment) screen.getMainContainer().getCurrentPage();
        ShadowLooper.idleMainLooper();
        ((DzhHeader) tab.getView().findViewById(R.id.dzhHeader)).getMRadioGroup().getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // Radio child 2 shows the options home, which the child fragment manager holds under tag
        // "2".
        StockOptionsMenu menu = (StockOptionsMenu) tab.getChildFragmentManager().findFragmentByTag("2");
        View root = menu.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layLogin).getVisibility());

        root.findViewById(R.id.btnLogin).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The login button starts the login screen with type 2 in its Intent.
        assertEquals(2, opened.getIntExtra("type", -1));
        // The main screen is paused before the login activity is built, as it would be behind a
        // started activity, and resumed only after the login returns.
        main.pause();
        TradeLoginJz login = Robolectric.buildActivity(TradeLoginJz.class, opened).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText("880001");
        // a wrong password: the server's refusal is the one message (the customer lookup before it, with no phone bound, says nothing)
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Stand.until(() -> "交易密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Exactly one toast is shown for the wrong password.
        assertEquals(1, ShadowToast.shownToastCount());
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the login activity and leaves TradeSession.accountMode at 2.
        assertTrue(Stand.until(login::isFinishing, 10000));
        assertEquals(2, TradeSession.accountMode);
        // the login brings the trade tab to the front (TAB_ID), the main screen comes back
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), back.getComponent().getClassName());
        // The main screen receives the login's Intent through newIntent and then resumes.
        main.newIntent(back);
        main.resume();
        // 12578 of the option account: cash 50000.00 less 800.00 frozen, 5 calls of 10000 at 0.1250
        TextView available = root.findViewById(R.id.tvAvailable);
        // Available is 50000.00 cash less 800.00 frozen = 49200.00; the total 56250.0000 is the
        // 50000 cash plus 5 × 10000 × 0.1250 = 6250 of calls.
        assertTrue(Stand.until(() -> "49200.00".equals(available.getText().toString()), 10000));
        assertEquals("56250.0000", ((TextView) root.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.layLogin).getVisibility());

        root.findViewById(R.id.ll_sell).performClick();
        Intent sell = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockOptionsPosActivity.class.getName(), sell.getComponent().getClassName());
        // The sell row opens the positions screen with postype 1.
        assertEquals(1, sell.getIntExtra("postype", -1));
        root.findViewById(R.id.ll_cancel).performClick();
        assertEquals(12574, shadowOf(screen).getNextStartedActivity().getIntExtra("id_Mark", 0));
        // Laying out the root gives the list views their child rows, which getChildAt needs;
        // before layout it returns none.
        MainScreens.layout(root);
        ListView queries = (ListView) ((ViewGroup) root.findViewById(R.id.ll_listview)).getChildAt(0);
        queries.performItemClick(queries.getChildAt(0), 0, 0);
        assertEquals(12572, shadowOf(screen).getNextStartedActivity().getIntExtra("id_Mark", 0));
        ListView others = (ListView) ((ViewGroup) root.findViewById(R.id.ll_listview)).getChildAt(1);
        // Row 0 of the second list starts StockOptionsSecondVerify, the password check that
        // precedes the lock screen in StockOptionsScreensTest.
        others.performItemClick(others.getChildAt(0), 0, 0);
        // the first lock asks the option password again
        assertEquals(StockOptionsSecondVerify.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // 修改密码: the broker's page for the trade password (no trade function of its own)
        others.performItemClick(others.getChildAt(2), 2, 2);
        Intent password = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.android.dazhihui.ui.delegate.screen.margin.AccountPass.class.getName(), password.getComponent().getClassName());
        // AccountPass is started with type 0.
        assertEquals(0, password.getIntExtra("type", -1));
    }
}

/*
 * Runs the strategy-trading screens with StubHttpServer as the HTTP proxy and a TradeStand logged
 * in as account 10001. The first test signs the agreement on StrategyProtocolScreen, follows the
 * started intent into StrategyMenu, and checks which rows open NewRobotMain. The second opens
 * NewRobotMain directly and checks the lists on both of its tabs. Screens are chained by capturing
 * each started intent with shadowOf and building the next activity from it, since Robolectric does
 * not launch them.
 */
package com.android.dazhihui.ui.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.newstock.NewRobotCancel;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.strategy.robot.StrategyQueryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.http.StubHttpServer;

/** Strategy trading: consent on the agreement page, the strategy list from the strategy server, the robot screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StrategyScreensTest {
    private StubHttpServer http;
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server bind any free port; useAsProxy must follow start so the app's
        // HTTP requests are sent to it.
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        trade = new TradeStand();
        // The trade login is done before any screen opens.
        trade.login("10001", "111111");
    }

    @After
    public void stop() {
        // Teardown stops the two servers in the reverse order of setup.
        trade.stop();
        http.stop();
    }

    @Test
    public void consentListsTheStrategiesAndTheRobotOneOpens() throws Exception {
        // as the trade menu opens it when the agreement is not signed yet
        Intent open = new Intent().putExtra("url", "https://203.0.113.10:9443/agreement.html").putExtra("id_Mark", 0);
        StrategyProtocolScreen protocol = Robolectric.buildActivity(StrategyProtocolScreen.class, open.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), StrategyProtocolScreen.class)).setup().get();
        // The send button stays disabled until the consent row is clicked.
        assertTrue(!protocol.findViewById(R.id.send_btn).isEnabled());
        protocol.findViewById(R.id.sel_rl).performClick();
        protocol.findViewById(R.id.send_btn).performClick();
        // The signing request is answered asynchronously; peekNextStartedActivity is polled
        // because it leaves the intent in place for getNextStartedActivity to take below.
        assertTrue(Stand.until(() -> shadowOf(protocol).peekNextStartedActivity() != null, 10000));
        assertEquals("协议签署成功", ShadowToast.getTextOfLatestToast());
        Intent menuIntent = shadowOf(protocol).getNextStartedActivity();
        assertEquals(StrategyMenu.class.getName(), menuIntent.getComponent().getClassName());

        StrategyMenu menu = Robolectric.buildActivity(StrategyMenu.class, menuIntent).setup().get();
        ListView rows = menu.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row straight from the adapter, without
        // laying out the ListView, and clicking that view is enough to start the next screen.
        android.view.View robot = rows.getAdapter().getView(0, null, rows);
        assertEquals("新股申购机器人", ((TextView) robot.findViewById(R.id.title_tv)).getText().toString());
        // the conditional-order row (icon "0") opens nothing
        rows.getAdapter().getView(1, null, rows).performClick();
        // A null peek shows the click on the second row started no activity.
        assertEquals(null, shadowOf(menu).peekNextStartedActivity());
        robot.performClick();
        Intent robotIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewRobotMain.class.getName(), robotIntent.getComponent().getClassName());
        assertEquals("新股申购机器人", robotIntent.getStringExtra("name_Mark"));
    }

    @Test
    public void robotScreenShowsItsBillsAndTheirExecutions() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("name_Mark", "新股申购机器人");
        // The extras carry name_Mark just as the menu row's intent does.
        NewRobotMain screen = Robolectric.buildActivity(NewRobotMain.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), NewRobotMain.class).putExtras(extras)).setup().get();
        // The bills tab comes first and is the page selected on open.
        assertEquals("[埋单, 执行明细]", Arrays.toString(screen.getTabNames()));
        assertTrue(screen.getCurrentFragment() instanceof NewRobotCancel);
        ListView bills = screen.getCurrentFragment().getView().findViewById(R.id.listview);
        assertTrue(Stand.until(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == 2, 10000));

        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getCurrentFragment() instanceof StrategyQueryFragment);
        ListView records = screen.getCurrentFragment().getView().findViewById(R.id.listview);
        // The second tab loads its own list asynchronously, so it is polled just like the first.
        assertTrue(Stand.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2, 10000));
    }
}

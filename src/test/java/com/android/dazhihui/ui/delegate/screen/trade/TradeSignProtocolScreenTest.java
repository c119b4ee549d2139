/*
 * Robolectric tests drive the trade-rights screens that open from rows of the 更多 checklist menu. A
 * TradeStand is logged in before each test and stopped after it. Each test gets a row's Intent
 * from TradeChecklistMenuTest, builds the target activity, and waits through rows() until the list
 * holds the expected number of rights. It then taps rows and checks the messages and the screens
 * that follow. The first test goes through the agreement screen's tick-box rule and the reload on
 * resume; the second checks that an already-open board right starts no new screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Trade rights (12376 1026 = 9) opened from the 更多 list's rows, their agreements read (12378) and signed (12380). */
@RunWith(RobolectricTestRunner.class)
public class TradeSignProtocolScreenTest {
    /**
     * Built and logged in by start() and stopped by stop(), so each test's session ends with that
     * test.
     */
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        trade = new TradeStand();
        trade.login("10001", "111111");
    }

    @After
    public void stop() {
        trade.stop();
    }

    /** The rights screen's rows once loaded. */
    private static ListView rows(TradeSignProtocolScreen screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.TradeMenu_ListView);
        // The adapter is filled only when the server's reply arrives, so this polls for up to
        // 10000 ms. It checks for the exact count, so a test never reads rows from a list that is
        // still empty.
        assertTrue(Stand.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000));
        return list;
    }

    @Test
    public void aRightSignedThenShowsAsOpen() throws Exception {
        // tap returns the Intent of the tapped row. The screen is built from that Intent under a
        // controller so the test can pause and resume it later.
        Intent intent = TradeChecklistMenuTest.tap(TradeChecklistMenuTest.open(0), "科创板权限开通");
        ActivityController<TechnologyAuthorityActivity> controller = Robolectric.buildActivity(TechnologyAuthorityActivity.class, intent).setup();
        TechnologyAuthorityActivity screen = controller.get();
        ListView list = rows(screen, 1);
        assertEquals("科创板交易权限（未开通）", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // started() reads the Intent that the row tap launched, and open() builds the agreement
        // screen from it.
        FundsSingleCommitmentDetail detail = TradeScreens.open(FundsSingleCommitmentDetail.class, TradeScreens.started(screen, FundsSingleCommitmentDetail.class));
        TextView content = detail.findViewById(R.id.tv_content);
        // The agreement text arrives from the server after the screen opens, so the test waits for
        // its opening words before reading the title.
        assertTrue(Stand.until(() -> content.getText().toString().startsWith("科创板股票竞价交易"), 10000));
        assertEquals("科创板股票交易风险揭示书", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        // not ticked: nothing is signed
        detail.findViewById(R.id.btn_confirm).performClick();
        // The expected prompt starts with two tab characters, exactly as the screen shows it.
        TradeScreens.says(detail, "\t\t请仔细阅读并接受相关条款");
        ((CheckBox) detail.findViewById(R.id.checkbox)).setChecked(true);
        // With the box ticked, the same button now sends the signing request, and the server's
        // success text is shown.
        detail.findViewById(R.id.btn_confirm).performClick();
        TradeScreens.says(detail, "科创板交易权限开通成功");
        // Confirming the success dialog closes the agreement screen, which the next assert checks.
        TradeStand.confirm(detail);
        assertTrue(detail.isFinishing());

        // Pausing and resuming makes the rights screen load its list again. The row changes to 已开通
        // only when the new reply arrives, hence the wait.
        controller.pause().resume();
        assertTrue(Stand.until(() -> "科创板交易权限（已开通）".equals(list.getAdapter().getItem(0)), 10000));
    }

    @Test
    public void aBoardRowShowsItsOwnRightAndTheRightsRowAllOfThem() throws Exception {
        TradeChecklistMenu menu = TradeChecklistMenuTest.open(0);
        Intent intent = TradeChecklistMenuTest.tap(menu, "风险警示板开通");
        assertEquals(SignProtocol.class.getName(), intent.getComponent().getClassName());
        SignProtocol board = Robolectric.buildActivity(SignProtocol.class, intent).setup().get();
        assertTrue(MainScreens.texts(board.getWindow().getDecorView()).contains("风险警示板开通"));
        ListView list = rows(board, 1);
        assertEquals("风险警示板交易权限（已开通）", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // A right that is already open only gets a message. The next line checks that no agreement
        // screen was started.
        TradeScreens.says(board, "风险警示板交易权限已开通");
        assertNull(Shadows.shadowOf(board).getNextStartedActivity());

        TradeSignProtocolScreen all = TradeScreens.open(TradeSignProtocolScreen.class, TradeChecklistMenuTest.tap(menu, "交易权限服务开通"));
        assertTrue(MainScreens.texts(all.getWindow().getDecorView()).contains("交易权限服务开通"));
        // The 交易权限服务开通 row lists four rights rather than one board's right, and its first row is
        // still unopened.
        assertEquals("退市整理板交易权限（未开通）", rows(all, 4).getAdapter().getItem(0));
    }
}

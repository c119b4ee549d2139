package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** National debt reverse repo: the available cash (11104), its help pages, its cancel and query pages. */
@RunWith(RobolectricTestRunner.class)
public class NationalDebtMainTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    @Test
    public void showsTheCashAndOpensItsPages() throws Exception {
        NationalDebtMain screen = Robolectric.buildActivity(NationalDebtMain.class).setup().get();
        TextView money = screen.findViewById(R.id.tv_money);
        // 100000 cash less 5000 frozen
        assertTrue(Stand.until(() -> "95000.00".equals(money.getText().toString()), 10000));

        screen.findViewById(R.id.tv_introduce).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mnews.example/wap/style/other/nhg/guozhai-intro.html", next.getStringExtra("nexturl"));

        // 撤单: the day's open orders (11132) under the same header
        screen.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("1") instanceof com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment);
    }

    @Test
    public void historyTabListsTheOrdersOfTheLastWeek() throws Exception {
        Intent intent = new Intent().putExtra("name_Mark", "历史查询");
        NationalDebtTabFragmentActivity screen = Robolectric.buildActivity(NationalDebtTabFragmentActivity.class, intent).setup().get();
        TableLayoutGroup table = screen.findViewById(R.id.tableLayout);
        // 历史委托 (11136) of the last seven days: the order of three days ago
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
    }
}

/*
 * Checks the fund "more" menu. Tapping each of its first four rows must start an activity with the
 * expected class and extras, and the 基金转换 row is followed through the conversion screen to the
 * form. TradeScreens helpers turn each started intent into a running activity so the flow can
 * carry on across screens.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundShareEntrust;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The fund "more" menu: each row opens its screen; a fund share of 基金转换 opens the conversion form. */
@RunWith(RobolectricTestRunner.class)
public class FundMoreMenuTest {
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
    public void rowsOpenTheirScreens() throws Exception {
        FundMoreMenu menu = Robolectric.buildActivity(FundMoreMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        Intent[] next = new Intent[4];
        // Only the first four rows are tapped; any rows beyond them are not checked here.
        for (int i = 0; i < 4; i++) {
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity removes the intent from the queue, so each call returns the
            // one started by the click just made and next[i] matches row i.
            next[i] = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(FundFragmentActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(32, next[0].getIntExtra("mark_type", 0));
        // Row 1 must carry id_Mark 11906 and mark_type 33; its target class is not checked.
        assertEquals(11906, next[1].getIntExtra("id_Mark", 0));
        assertEquals(33, next[1].getIntExtra("mark_type", 0));
        assertEquals(TipActivity.class.getName(), next[2].getComponent().getClassName());
        assertEquals(6, next[2].getIntExtra("type", 0));
        assertEquals(FundAutoInvestmentMain.class.getName(), next[3].getComponent().getClassName());
    }

    @Test
    public void conversionRowOpensTheFormOfTheFundHeld() throws Exception {
        FundMoreMenu menu = Robolectric.buildActivity(FundMoreMenu.class).setup().get();
        // The conversion row is found by its child_tv text rather than by position; tapRow returns
        // false when no row has that text.
        assertTrue(TradeScreens.tapRow(menu.findViewById(R.id.FundMenu_ListView), R.id.child_tv, "基金转换"));
        FundFragmentActivity conversion = TradeScreens.open(FundFragmentActivity.class, TradeScreens.started(menu, FundFragmentActivity.class));
        TableLayoutGroup rows = TradeScreens.page(conversion).getView().findViewById(R.id.tableLayout);
        // The holdings table fills after a reply, and exactly one held fund is expected.
        assertTrue(Stand.until(() -> rows.getDataModel().size() == 1, 10000));
        ((ListView) rows.getChildAt(2)).performItemClick(null, 0, 0);
        FundShareEntrust form = TradeScreens.open(FundShareEntrust.class, TradeScreens.started(conversion, FundShareEntrust.class));
        // the conversion's targets: 富国's funds other than the 161005 held, 008888 and 161028
        ListView funds = form.findViewById(R.id.list);
        // The target list fills after its own request, so it is polled until it holds two funds.
        assertTrue(Stand.until(() -> funds.getCount() == 2, 10000));
    }
}

/*
 * Logs into TradeStand, builds AgreedRepurchaseMenu, and expects it to list six rows. Tapping the
 * third row must start an intent carrying mark_id 12394. That intent then builds
 * AgreedRepurchaseQuirys. Its two date fields must default to six days back and today, and its
 * table must fill with exactly one row from the server.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The agreed-repurchase menu opens its queries (12388 ... 12400) against the trade stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgreedRepurchaseMenuTest {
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
    public void contractRowOpensItsQueryWithADateRange() throws Exception {
        AgreedRepurchaseMenu menu = Robolectric.buildActivity(AgreedRepurchaseMenu.class).setup().get();
        ListView list = menu.findViewById(R.id.FundMenu_ListView);
        assertEquals(6, list.getAdapter().getCount());
        // 3.待购回合约查询
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // performItemClick calls the list's listener without launching anything for real, so the
        // started intent is read from the activity's shadow.
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(12394, next.getIntExtra("mark_id", 0));

        // The query screen is built from the menu's own intent, so it sees the same mark_id.
        AgreedRepurchaseQuirys query = Robolectric.buildActivity(AgreedRepurchaseQuirys.class, next).setup().get();
        // The expected dates come from TradeManager.getDate(-6) and getDate(0), so the check holds
        // whatever the current day is.
        assertEquals(TradeManager.getDate(-6), ((EditText) query.findViewById(R.id.historysearch_et1)).getText().toString());
        assertEquals(TradeManager.getDate(0), ((EditText) query.findViewById(R.id.historysearch_et2)).getText().toString());
        TableLayoutGroup table = query.findViewById(R.id.entrustable_tableLayout_h);
        // the one contract still to be repurchased
        assertTrue(Stand.until(() -> table.getDataModel().size() == 1, 10000));
    }
}

/*
 * Robolectric tests of the model portfolio editor ChangePosScreen and the history screen
 * ChangePosHisScreen, run against a local quote server started before each test. Stocks are added
 * through the PorSearchStockScreen picker, whose result is handed back to the editor by hand, and
 * each stock's share is set through a NumberPicker dialog opened from its list row. Saving writes
 * the positions to PositionDataSource, which a later open of the editor and the history screen
 * read back. The second test feeds picker results straight to the editor to reach the stock and
 * setting limits without searching.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.PositionDataSource;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PositionItem;
import com.android.dazhihui.ui.widget.TxtProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.quote.QuoteServer;

/** A model portfolio is edited (stocks from the quote stand-in, shares by percentage, at most 10 stocks and 3 settings), saved, and its changes listed by date. */
@RunWith(RobolectricTestRunner.class)
public class ChangePosScreenTest {
    private QuoteServer quote;

    @Before
    public void startQuotes() throws Exception {
        // Port 0 lets the server pick a free port, which is then given to DispatchStand so the
        // app's quote requests reach this server.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stopQuotes() {
        quote.stop();
    }

    private static ChangePosScreen open(String setting) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePosScreen.class);
        // captial_key is the portfolio's capital, 1000000, which the share calculation checked
        // later uses; seting_key chooses the setting being edited.
        intent.putExtra("captial_key", "1000000");
        intent.putExtra("seting_key", setting);
        // setup takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        return Robolectric.buildActivity(ChangePosScreen.class, intent).setup().get();
    }

    /** Picks the stock as the add button's search screen does and hands its result back. */
    private static void addStock(ChangePosScreen screen, String code) throws Exception {
        // The add button starts the search screen; its intent is taken from the shadow so the same
        // request can be answered below.
        screen.findViewById(R.id.add_stock).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        final PorSearchStockScreen picker = Robolectric.buildActivity(PorSearchStockScreen.class, search).setup().get();
        ((EditText) picker.findViewById(R.id.edit)).setText(code);
        final FrameLayout results = picker.findViewById(R.id.fl_stock_list);
        // The result list fills in after the code is typed, so the test polls for up to 10 seconds
        // until exactly one row is listed.
        assertTrue(Stand.until(() -> ((ListView) results.getChildAt(0)).getCount() == 1, 10000));
        ((ListView) results.getChildAt(0)).performItemClick(null, 0, 0);
        assertTrue(Stand.until(picker::isFinishing, 10000));
        // The two activities are built separately, so the picker's result code and intent are
        // delivered to the editor by hand, paired with the request intent.
        shadowOf(screen).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void setPercent(ChangePosScreen screen, int row, int percent) {
        ListView list = screen.findViewById(R.id.posListView);
        // The row is built from the adapter directly, so its click target can be pressed without
        // the list being laid out or scrolled.
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.ll_item).performClick();
        // The row click opens a dialog, and the latest one shown is the percentage picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpick)).setValue(percent);
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static String remaining(ChangePosScreen screen) {
        // The progress bar's text is the share not yet given out, such as 25%.
        return ((TxtProgressBar) screen.findViewById(R.id.txtProgress)).getText();
    }

    @Test
    public void portfolioIsEditedSavedAndItsHistoryListed() throws Exception {
        // Setting 1 is used throughout, so the save and the later reopen meet the same stored
        // positions.
        ChangePosScreen screen = open("1");
        addStock(screen, "600000");
        addStock(screen, "601318");
        // new stocks come first; 中国平安 at 48.97, 浦发银行 at 10.21
        setPercent(screen, 0, 50);
        setPercent(screen, 1, 25);
        // 50% and 25% given out leave 100 - 75 = 25 shown.
        assertEquals("25%", remaining(screen));
        // the picker for a stock reaches at most its own share plus what is left
        ListView list = screen.findViewById(R.id.posListView);
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_item).performClick();
        // Row 1 holds 25% and 25% is still free, so its picker tops out at 25 + 25 = 50.
        assertEquals(50, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpick)).getMaxValue());
        // The dialog is closed without confirming, leaving the 25% share unchanged.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) screen.findViewById(R.id.et_tip)).setText("加仓银行与保险");
        // A bare view tagged 3 is passed straight to OnChildClick; the assertions after it show
        // this tag saves the portfolio and finishes with result code 2 and the setting key.
        View done = new View(screen);
        done.setTag(3);
        screen.OnChildClick(done);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("seting_key"));

        // Two stocks were given shares, so two rows are stored for setting 1.
        List<PositionItem> saved = PositionDataSource.getInstance().getPositions(null, "1");
        assertEquals(2, saved.size());
        // The stored order is not relied on; the bank stock is picked out by its SH-prefixed code.
        PositionItem bank = saved.get(0).getCode().equals("SH600000") ? saved.get(0) : saved.get(1);
        // 1000000 × 0.25 / 10.21, three decimals; a stock bought from nothing costs its price
        assertEquals("0.2500", bank.getPercent());
        // 250000 / 10.21 = 24485.7982…, which gives 24485.798 at three places.
        assertEquals("24485.798", bank.getShares());
        assertEquals("10.21", bank.getCostPrice());

        // reopened, the setting shows what was saved; the history lists the save under its time with its note
        assertEquals("25%", remaining(open("1")));
        // The history is read for the same seting_key that was saved.
        Intent his = new Intent(RuntimeEnvironment.getApplication(), ChangePosHisScreen.class).putExtra("seting_key", "1");
        ChangePosHisScreen history = Robolectric.buildActivity(ChangePosHisScreen.class, his).setup().get();
        ExpandableListView groups = history.findViewById(R.id.listView);
        // One save gives one dated group, holding its two stocks as children.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        View header = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
        // The note typed into et_tip appears in the group header.
        assertTrue(((TextView) header.findViewById(R.id.changePosTip)).getText().toString().contains("加仓银行与保险"));
    }

    @Test
    public void atMostTenStocksAndThreeSettings() throws Exception {
        ChangePosScreen screen = open("1");
        ListView list = screen.findViewById(R.id.posListView);
        // Rows are added until the adapter counts 10; the loop index only keeps names and codes
        // distinct.
        for (int i = 0; list.getAdapter().getCount() < 10; i++) {
            screen.findViewById(R.id.add_stock).performClick();
            // The intent carries the NAME, CODE and ZXJ extras the editor reads from a picker
            // result, so no search is needed.
            Intent picked = new Intent().putExtra("NAME", "股票" + i).putExtra("CODE", "SH60000" + i).putExtra("ZXJ", "10.00");
            // The result is paired with the intent the add click just started, with result code 1.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1, picked);
        }
        screen.findViewById(R.id.add_stock).performClick();
        // An eleventh add is refused with a toast instead of opening the search screen.
        assertEquals("组合当前最多添加 10 只股票", ShadowToast.getTextOfLatestToast());

        // nothing given a share, so a new setting opens without asking to save: 配置二, then 配置三, then no more
        screen.findViewById(R.id.btn_add_set).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_set2).getVisibility());
        screen.findViewById(R.id.btn_add_set).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_set3).getVisibility());
        // After the third setting the add-setting button is made invisible, which caps settings at
        // three.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_add_set).getVisibility());
        // Idling the main looper runs anything the clicks posted before the test ends.
        ShadowLooper.idleMainLooper();
    }
}

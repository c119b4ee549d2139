package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.quote.QuoteServer;

/** The stock search screen against the stand-in quote server (2939 search, 2955 lists). */
@RunWith(RobolectricTestRunner.class)
public class SearchStockScreenTest {
    private QuoteServer quote;
    private ActivityController<SearchStockScreen> controller;

    @Before
    public void startQuotes() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stopQuotes() {
        quote.stop();
        // the self-stock manager outlives a test: leave its list as it was
        SelfSelectedStockManager.getInstance().removeSelfStock("SZ000001");
        SelfSelectedStockManager.getInstance().removeSelfStock("SH601318");
    }

    private SearchStockScreen open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStockScreen.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(SearchStockScreen.class, intent).setup();
        return controller.get();
    }

    /** Taps a key of the code keyboard by its label. */
    private static void key(SearchStockScreen screen, String label) {
        View button = findButton(screen.getWindow().getDecorView(), label);
        assertNotNull("no key " + label, button);
        button.performClick();
    }

    private static View findButton(View view, String label) {
        if (view instanceof android.widget.Button && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView list(SearchStockScreen screen) {
        return (ListView) screen.findViewById(R.id.searchstock_listview);
    }

    private static boolean listShows(SearchStockScreen screen, int rows) {
        ListView list = list(screen);
        if (list.getAdapter() == null || list.getAdapter().getCount() != rows) {
            return false;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount() == rows;
    }

    private static String rowText(SearchStockScreen screen, int row, int id) {
        return ((TextView) list(screen).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void typingAFullCodeOpensTheStockDetail() throws Exception {
        SearchStockScreen screen = open(null);
        key(screen, "600");
        key(screen, "0");
        key(screen, "0");
        key(screen, "0");
        assertEquals("600000", ((EditText) screen.findViewById(R.id.edit)).getText().toString());

        final Intent[] next = new Intent[1];
        assertTrue(Stand.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
        assertEquals("com.android.dazhihui.ui.screen.stock.StockChartScreen", next[0].getComponent().getClassName());
        StockVo stock = next[0].getParcelableExtra("stock_vo");
        assertEquals("SH600000", stock.getCode());
        assertEquals("浦发银行", stock.getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTypeExtraAFullCodeIsOnlyListed() throws Exception {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("type", 1);
        SearchStockScreen screen = open(new Intent().putExtras(extras));
        ((EditText) screen.findViewById(R.id.edit)).setText("601318");
        assertTrue(Stand.until(() -> listShows(screen, 1), 10000));
        assertEquals("601318", rowText(screen, 0, R.id.searchListStockCode));
        assertEquals("中国平安", rowText(screen, 0, R.id.searchListStockName));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void compareIndexPickStoresTheLeftKeys() throws Exception {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("searchType", 3);
        extras.putInt("index_type", 1);
        SearchStockScreen screen = open(new Intent().putExtras(extras));
        ((EditText) screen.findViewById(R.id.edit)).setText("03");
        assertTrue(Stand.until(() -> listShows(screen, 1), 10000));
        assertEquals("000001", rowText(screen, 0, R.id.searchListStockCode));
        assertEquals("沪A", rowText(screen, 0, R.id.stockType));

        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        assertEquals("SH000001", DatabaseManager.getInstance().getString("LEFT_INDEX_CODE"));
        assertEquals("上证指数", DatabaseManager.getInstance().getString("LEFT_INDEX_NAME"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addIconPutsTheHitIntoTheSelfStocks() throws Exception {
        SelfSelectedStockManager.getInstance().removeSelfStock("SZ000001");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("searchType", 2);
        SearchStockScreen screen = open(new Intent().putExtras(extras));
        ((EditText) screen.findViewById(R.id.edit)).setText("SZ000001");
        assertTrue(Stand.until(() -> listShows(screen, 1), 10000));
        assertEquals("平安银行", rowText(screen, 0, R.id.searchListStockName));

        list(screen).getChildAt(0).findViewById(R.id.searchListAddIcon).performClick();
        assertTrue(SelfSelectedStockManager.getInstance().exitSelfStock("SZ000001"));
        // the manager's broadcast marks the row and empties the search text
        assertTrue(Stand.until(() -> listShows(screen, 1)
                && list(screen).getChildAt(0).findViewById(R.id.searchListAdded).getVisibility() == View.VISIBLE, 5000));
        assertEquals("", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void selfStockTabListsTheSelfStocksWithTheirNames() throws Exception {
        SelfSelectedStockManager.getInstance().addSelfStock("SH601318", "");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("searchType", 1);
        SearchStockScreen screen = open(new Intent().putExtras(extras));
        ViewGroup labels = (ViewGroup) screen.findViewById(R.id.label_menu_view);
        assertEquals(View.VISIBLE, labels.getVisibility());
        // the first label is chosen at start; going to the browsed list and back asks again
        labels.getChildAt(1).performClick();
        labels.getChildAt(0).performClick();
        assertTrue(Stand.until(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 0, 10000));
        assertTrue(listShows(screen, list(screen).getAdapter().getCount()));
        boolean found = false;
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            found |= "中国平安".equals(rowText(screen, i, R.id.searchListStockName));
        }
        assertTrue(found);
    }

    @Test
    public void hiddenEntryOpensTheDiagnosticsScreen() {
        SearchStockScreen screen = open(null);
        ((EditText) screen.findViewById(R.id.edit)).setText("max911");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScrectScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backClosesTheKeyboardFirstThenTheScreen() {
        SearchStockScreen screen = open(null);
        View keyboardKey = findButton(screen.getWindow().getDecorView(), "600");
        assertTrue(keyboardKey.isShown());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboardKey.isShown());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }
}

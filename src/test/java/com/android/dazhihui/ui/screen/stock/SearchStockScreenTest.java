/*
 * Drives SearchStockScreen against a QuoteServer started on a free port and registered through
 * DispatchStand. The tests cover its own keyboards, voice input, market labels, hidden entries,
 * and the warning, self-stock and pick modes chosen by the searchType extra. Helpers open the
 * screen, run the main looper's clock so that delayed searches fire, and find keys by their label
 * in the view tree. They also lay out the list at 480 by 800, so rows exist as child views that
 * can be read and tapped. After each test the server stops, the speech property is cleared and the
 * stocks the tests added are removed from the shared SelfSelectedStockManager.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.quote.QuoteServer;

/**
 * The stock search screen against the stand-in quote server: the search page (2943 search, 2955
 * lists, keyboards, voice input) and the pick page (2939, searchType 2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockScreenTest {
    /**
     * Made anew per test; its port is given to DispatchStand so the screen's quote requests reach
     * it.
     */
    private QuoteServer quote;

    @Before
    public void startQuotes() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stopQuotes() {
        quote.stop();
        // Cleared so the spoken text set by the voice test does not carry over into the next test.
        System.clearProperty("iflytek.speech");
        // the self-stock manager outlives a test: leave its list as it was
        SelfSelectedStockManager.getInstance().removeSelfStock("SZ000001");
        SelfSelectedStockManager.getInstance().removeSelfStock("SH601318");
        SelfSelectedStockManager.getInstance().removeBrowseStock("OF110011");
        SelfSelectedStockManager.getInstance().removeBrowseStock("BI0475");
    }

    /**
     * The tests use 0 for the plain search, 1 for the warning search that also shows the
     * self-stock labels, and 2 and 3 for pick pages. Type 3 also gets index_type 1, as the compare
     * index pick below needs.
     */
    private static SearchStockScreen open(int searchType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchStockScreen.class);
        intent.putExtra("searchType", searchType);
        if (searchType == 3) {
            intent.putExtra("index_type", 1);
        }
        return open(intent);
    }

    /**
     * Also used directly with an intent started by another screen, so that screen's extras reach
     * the search page unchanged.
     */
    private static SearchStockScreen open(Intent intent) {
        SearchStockScreen screen = Robolectric.buildActivity(SearchStockScreen.class, intent).setup().get();
        // the search page shows its keyboard half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen;
    }

    /** Lets the main looper's clock run (the search waits 300 ms after the last key) until the condition holds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Real time limits the wait to ten seconds, while each pass moves the looper's clock on by
        // 100 ms. A 300 ms search delay, for example, has run out by the third pass. The short
        // sleep lets work on other threads go ahead between passes.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static View key(SearchStockScreen screen, String label) {
        // Searches the whole decor view, so a key anywhere in the window is found; a missing key
        // fails the test with its label in the message.
        View button = findButton(screen.getWindow().getDecorView(), label);
        assertNotNull("no key " + label, button);
        return button;
    }

    /**
     * Depth-first search for the first Button whose text equals the label exactly, so the label
     * "0" never matches the key "600".
     */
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

    /**
     * Setting the text fires the edit's text watchers without going through the keyboard keys.
     */
    private static void type(SearchStockScreen screen, String text) {
        ((EditText) screen.findViewById(R.id.edit)).setText(text);
    }

    private static ListView list(SearchStockScreen screen) {
        return (ListView) screen.findViewById(R.id.searchstock_listview);
    }

    /**
     * Checks the adapter count first. It then measures and lays out the list so the ListView makes
     * its child rows. It is true only when every row is a laid-out child, which rowText and the
     * taps need. If more rows were shown than fit in 800 pixels, the child count would fall short
     * and this would stay false.
     */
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

    /**
     * Reads a laid-out child, so listShows must have returned true for enough rows before this is
     * called.
     */
    private static String rowText(SearchStockScreen screen, int row, int id) {
        return ((TextView) list(screen).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The page of the search type with the text typed, once its list shows that many rows. */
    private static SearchStockScreen search(int searchType, String text, int rows) throws InterruptedException {
        SearchStockScreen screen = open(searchType);
        type(screen, text);
        assertTrue(until(() -> listShows(screen, rows)));
        return screen;
    }

    /** Taps a row of the list: the screen it starts. */
    private static Intent tap(SearchStockScreen screen, int row) {
        // Passes the row's child view and its position, with id 0, as a tap on that row would
        // report them.
        list(screen).performItemClick(list(screen).getChildAt(row), row, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static StockVo openedStock(SearchStockScreen screen) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it takes; getNextStartedActivity
        // removes it from the queue, so it can be read only once.
        final Intent[] next = new Intent[1];
        assertTrue(until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals("com.android.dazhihui.ui.screen.stock.StockChartScreen", next[0].getComponent().getClassName());
        return next[0].getParcelableExtra("stock_vo");
    }

    @Test
    public void typingAFullCodeOpensTheStockDetail() throws Exception {
        SearchStockScreen screen = open(0);
        // The key labelled 600 enters three digits at once, so it and three 0 keys make the full
        // code 600000.
        key(screen, "600").performClick();
        key(screen, "0").performClick();
        key(screen, "0").performClick();
        key(screen, "0").performClick();
        assertEquals("600000", ((EditText) screen.findViewById(R.id.edit)).getText().toString());

        // A full code opens StockChartScreen without any row being tapped, and the search screen
        // finishes.
        StockVo stock = openedStock(screen);
        assertEquals("SH600000", stock.getCode());
        assertEquals("浦发银行", stock.getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void spokenNameOpensTheStock() throws Exception {
        // The recording permission is granted first; a touch down on the speech key is expected to
        // put the speech property's text into the edit box and open that stock.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.setProperty("iflytek.speech", "中国平安");
        SearchStockScreen screen = open(0);
        long now = SystemClock.uptimeMillis();
        screen.findViewById(R.id.keyboard_speech).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("中国平安", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
        assertEquals("SH601318", openedStock(screen).getCode());
    }

    @Test
    public void partOfACodeListsEveryMatchWithItsMarket() throws Exception {
        SearchStockScreen screen = open(0);
        // the letter keys replace the code keys
        screen.findViewById(R.id.keyboard_letter).performClick();
        assertFalse(key(screen, "600").isShown());
        assertTrue(key(screen, "Q").isShown());
        // 000001 matches both the Shanghai index and a Shenzhen share, so two rows appear with the
        // index first.
        type(screen, "000001");
        assertTrue(until(() -> listShows(screen, 2)));
        assertEquals("上证指数", rowText(screen, 0, R.id.searchListStockName));
        assertEquals("平安银行", rowText(screen, 1, R.id.searchListStockName));
        assertEquals("深A", rowText(screen, 1, R.id.stockType));
        assertFalse(screen.isFinishing());

        // the add icon puts the stock into the self stocks (no groups yet: the plain list)
        list(screen).getChildAt(1).findViewById(R.id.searchListAddIcon).performClick();
        assertTrue(SelfSelectedStockManager.getInstance().containsSelfStock("SZ000001"));
        assertTrue(until(() -> listShows(screen, 2)
                && list(screen).getChildAt(1).findViewById(R.id.searchListAdded).getVisibility() == View.VISIBLE));
    }

    @Test
    public void otherMarketsGetTheirLabelsAndAPlateOpensItsDetail() throws Exception {
        SearchStockScreen screen = open(0);
        // Each pair is a query and the market label its single hit should carry; the wait also
        // checks the name so the row read is the new query's, not the one left from the previous
        // query.
        String[][] labelOf = {{"腾讯", "港股"}, {"苹", "美股"}, {"道琼斯", "指数"}, {"诺思", "新三板"}};
        for (String[] hit : labelOf) {
            type(screen, hit[0]);
            assertTrue(hit[0], until(() -> listShows(screen, 1) && rowText(screen, 0, R.id.searchListStockName).contains(hit[0])));
            assertEquals(hit[0], hit[1], rowText(screen, 0, R.id.stockType));
        }
        // 银行 gives three rows; the third is a plate, and tapping it opens PlateListScreen with the
        // plate code instead of the stock screen.
        type(screen, "银行");
        assertTrue(until(() -> listShows(screen, 3)));
        assertEquals("深A", rowText(screen, 1, R.id.stockType));
        assertEquals("板块", rowText(screen, 2, R.id.stockType));
        list(screen).performItemClick(list(screen).getChildAt(2), 2, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlateListScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("BI0475", next.getStringExtra("code"));
        // the plate shows as the heat map's plates open: its detail with its quote
        org.robolectric.android.controller.ActivityController<PlateListScreen> plate = Robolectric.buildActivity(PlateListScreen.class, next).setup();
        // Tear-down sits in finally, so the plate activity ends even when a check fails.
        try {
            assertTrue(until(() -> "1029.80".equals(((TextView) plate.get().findViewById(R.id.zxj_tv)).getText().toString())));
            assertEquals("银行板块", ((TextView) plate.get().findViewById(R.id.name)).getText().toString());
        } finally {
            plate.pause().stop().destroy();
        }
    }

    @Test
    public void anOpenEndFundOpensTheStockScreenOnItsNav() throws Exception {
        SearchStockScreen screen = search(0, "易方达", 1);
        // An open-end fund row is labelled with its fund type and opens FundStockChartScreen; its
        // price field is polled because it is filled from the quote server.
        assertEquals("混合型", rowText(screen, 0, R.id.stockType));
        Intent next = tap(screen, 0);
        assertEquals(FundStockChartScreen.class.getName(), next.getComponent().getClassName());
        ActivityController<FundStockChartScreen> fund = Robolectric.buildActivity(FundStockChartScreen.class, next).setup();
        TextView nav = (TextView) fund.get().findViewById(R.id.zxj_tv);
        assertTrue(until(() -> "5.2874".equals(nav.getText().toString())));
        assertEquals("易方达中小盘混合", ((TextView) fund.get().findViewById(R.id.name)).getText().toString());
        fund.pause().stop().destroy();
    }

    @Test
    public void warningSearchOpensTheWarningScreenOfTheRow() throws Exception {
        // In the warning search the same query gives two rows, and the first row, the index, opens
        // AddWarningActivity with its full code.
        SearchStockScreen screen = search(1, "000001", 2);
        Intent next = tap(screen, 0);
        assertEquals(AddWarningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SH000001", next.getStringExtra("code"));
        // an index gets the 8002 screen
        assertEquals(8002, next.getIntExtra("screenId", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAllWarningsAddButtonSetsANewWarningThroughTheWarningSearch() throws Exception {
        // as a warning row's 查看所有预警 opens it
        ActivityController<MessageWarnScreenActivity> all = Robolectric.buildActivity(MessageWarnScreenActivity.class).setup();
        ArrayList<View> add = new ArrayList<>();
        // Finds the 添加 button by its text and takes the first match.
        all.get().getWindow().getDecorView().findViewsWithText(add, "添加", View.FIND_VIEWS_WITH_TEXT);
        add.get(0).performClick();
        // The intent that button started is built into the search page, so whatever mode it sets
        // reaches SearchStockScreen.
        SearchStockScreen screen = open(shadowOf(all.get()).getNextStartedActivity());
        type(screen, "600000");
        // the one hit equals the typed code: the list is drawn and its row answers
        assertTrue(until(() -> listShows(screen, 1) && "浦发银行".equals(rowText(screen, 0, R.id.searchListStockName))
                && list(screen).performItemClick(list(screen).getChildAt(0), 0, 0) && shadowOf(screen).peekNextStartedActivity() != null));
        // This share's form gets screenId 8001, while the index row in the warning search test got
        // 8002.
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(8001, form.getIntExtra("screenId", 0));
        AddWarningActivity warning = Robolectric.buildActivity(AddWarningActivity.class, form).setup().get();
        TextView price = warning.findViewById(R.id.add_warn_zx);
        // The price is filled from the quote server, so the form is polled until it has text
        // before the warning is set.
        assertTrue(until(() -> price.getText().length() > 0));
        // Ticks the first condition, gives it the value 99 and saves.
        warning.findViewById(R.id.wraning_cb_one).performClick();
        ((EditText) warning.findViewById(R.id.warning_up_value)).setText("99");
        warning.findViewById(R.id.save).performClick();

        // back on the list of all warnings, the new one is there
        ListView rows = all.get().findViewById(R.id.warn_list);
        // Pausing and resuming the list screen is how it is made to read the warnings again; each
        // list item joins the name and the code.
        assertTrue(until(() -> {
            all.pause().resume();
            return rows.getCount() == 1 && "浦发银行 SH600000".equals(rows.getItemAtPosition(0));
        }));
    }

    @Test
    public void selfStockTabListsTheSelfStocksWithTheirNames() throws Exception {
        // Added with an empty name, so the name the check finds does not come from this call.
        SelfSelectedStockManager.getInstance().addSelfStock("SH601318", "");
        SearchStockScreen screen = open(1);
        ViewGroup labels = (ViewGroup) screen.findViewById(R.id.label_menu_view);
        assertEquals(View.VISIBLE, labels.getVisibility());
        // the first label is chosen at start; going to the browsed list and back asks again
        labels.getChildAt(1).performClick();
        labels.getChildAt(0).performClick();
        assertTrue(until(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getCount() > 0));
        // Lays out as many rows as the adapter has, so each one can be read as a child.
        assertTrue(listShows(screen, list(screen).getAdapter().getCount()));
        boolean found = false;
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            found |= "中国平安".equals(rowText(screen, i, R.id.searchListStockName));
        }
        assertTrue(found);
    }

    @Test
    public void hiddenEntriesOpenTheDiagnosticsScreens() throws Exception {
        SearchStockScreen screen = open(0);
        // max911 opens ScrectScreen and shsj66 opens ScrectScreen3; each start is peeked until it
        // appears and then taken, so the next check sees only the new start.
        type(screen, "max911");
        assertTrue(until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(ScrectScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        type(screen, "shsj66");
        assertTrue(until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        assertEquals(ScrectScreen3.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheKeyboardFirstThenTheScreen() {
        SearchStockScreen screen = open(0);
        View keyboardKey = key(screen, "600");
        assertTrue(keyboardKey.isShown());
        // The first back press hides the keyboard and keeps the screen; only the second one
        // finishes it.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboardKey.isShown());
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void compareIndexPickStoresTheLeftKeys() throws Exception {
        // "03" is the Shanghai composite index (2939)
        SearchStockScreen screen = search(3, "03", 1);
        assertEquals("000001", rowText(screen, 0, R.id.searchListStockCode));
        assertEquals("沪A", rowText(screen, 0, R.id.stockType));

        // Tapping a pick in compare index mode stores its full code and name under the LEFT_INDEX
        // keys in DatabaseManager and closes the page.
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        assertEquals("SH000001", DatabaseManager.getInstance().getString("LEFT_INDEX_CODE"));
        assertEquals("上证指数", DatabaseManager.getInstance().getString("LEFT_INDEX_NAME"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickPageAddIconPutsTheHitIntoTheSelfStocks() throws Exception {
        // The market prefix narrows the search to the single Shenzhen hit.
        SearchStockScreen screen = search(2, "SZ000001", 1);
        assertEquals("平安银行", rowText(screen, 0, R.id.searchListStockName));

        list(screen).getChildAt(0).findViewById(R.id.searchListAddIcon).performClick();
        assertTrue(SelfSelectedStockManager.getInstance().containsSelfStock("SZ000001"));
        // the manager's broadcast marks the row and empties the search text
        assertTrue(until(() -> listShows(screen, 1)
                && list(screen).getChildAt(0).findViewById(R.id.searchListAdded).getVisibility() == View.VISIBLE));
        assertEquals("", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void pickPageRowAnswersTheCallerWithTheStock() throws Exception {
        // In pick mode a tap does not start a screen; it finishes with RESULT_OK and code and name
        // extras for the caller.
        SearchStockScreen screen = search(2, "SZ000001", 1);
        list(screen).performItemClick(list(screen).getChildAt(0), 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("SZ000001", shadowOf(screen).getResultIntent().getStringExtra("code"));
        assertEquals("平安银行", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }
}

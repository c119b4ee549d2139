/*
 * Drives the offline portfolio screens end to end: AddEditEntrustActivity for broker accounts,
 * whose state is read back through EntrustStore, and AddEditStockActivity for holdings, read back
 * through HoldingStore. ProfitSettings' add mode decides whether the entrust screen creates or
 * edits, so the first test sets it before each open. Only the holding test's stock search needs
 * the local QuoteServer, but setup points DispatchStand at it for both tests and teardown stops
 * it. Each test ends by deleting what it created.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.QuoteServer;

/** The offline portfolio: an entrust account is created, edited and deleted; a holding is picked by search, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePortfolioTest {
    private QuoteServer quote;

    @Before
    public void startQuotes() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stopQuotes() {
        quote.stop();
    }

    /**
     * Extras come as alternating keys and values, so the array must have even length; an odd
     * trailing key would index past the end at extras[i + 1].
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start and resume, so each screen has read its extras into its views
        // before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void entrustAccountIsCreatedEditedAndDeleted() {
        // Add mode makes the entrust screen create a new account, as the title check below shows;
        // turning it off later switches the same screen to editing.
        ProfitSettings.getInstance().setAddMode(true);
        ProfitSettings.getInstance().setHoldingMode(true);
        AddEditEntrustActivity add = open(AddEditEntrustActivity.class, "entrustName", "示例证券");
        assertEquals("新建A股账户", ((TextView) add.findViewById(R.id.activity_title)).getText().toString());
        enter(add, R.id.et_money_amount, "99.99");
        add.findViewById(R.id.btn_save).performClick();
        // An amount of 99.99 is refused by the minimum of 100 and nothing is stored, so findByName
        // still returns null.
        assertEquals("持仓不能小于100", ShadowToast.getTextOfLatestToast());
        assertNull(EntrustStore.findByName("示例证券"));

        // Exactly 100 passes, so the lower bound is inclusive.
        enter(add, R.id.et_money_amount, "100");
        add.findViewById(R.id.btn_save).performClick();
        // A successful create starts EntrustDetailActivity with the amount as a string extra and
        // stores the same string as the account's available funds.
        Intent detail = shadowOf(add).getNextStartedActivity();
        assertEquals(EntrustDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100", detail.getStringExtra("entrustAmount"));
        assertEquals("100", EntrustStore.findByName("示例证券").getAvailableFunds());

        // the same company again gets a name of its own
        AddEditEntrustActivity second = open(AddEditEntrustActivity.class, "entrustName", "示例证券");
        assertEquals("示例证券_1", ((EditText) second.findViewById(R.id.et_entrust_name)).getText().toString());

        ProfitSettings.getInstance().setAddMode(false);
        AddEditEntrustActivity edit = open(AddEditEntrustActivity.class, "entrustName", "示例证券");
        assertEquals("编辑A股账户", ((TextView) edit.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("100", ((EditText) edit.findViewById(R.id.et_money_amount)).getText().toString());
        enter(edit, R.id.et_money_amount, "8000");
        edit.findViewById(R.id.btn_save).performClick();
        // In edit mode a save ends with RESULT_OK instead of starting the detail screen; reopening
        // below confirms 8000 was stored.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        AddEditEntrustActivity reopened = open(AddEditEntrustActivity.class, "entrustName", "示例证券");
        assertEquals("8000", ((EditText) reopened.findViewById(R.id.et_money_amount)).getText().toString());

        reopened.findViewById(R.id.btn_delete).performClick();
        assertTrue(reopened.isFinishing());
        // Deleting finishes the screen and removes the account, looked up here by its full name.
        assertNull(EntrustStore.findByFullName("示例证券"));
    }

    @Test
    public void holdingIsPickedBySearchEditedAndDeleted() throws InterruptedException {
        final AddEditStockActivity add = open(AddEditStockActivity.class, "entrustName", "示例证券");
        assertEquals("新建股票", ((TextView) add.findViewById(R.id.activity_title)).getText().toString());
        // With no stock chosen, save only shows a toast.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入股票名称或代码", ShadowToast.getTextOfLatestToast());

        // Entering the code starts a search; results arrive asynchronously as a ListView added to
        // fl_stock_list, so the poll waits up to 10000 ms for the container to be visible with
        // exactly one row.
        enter(add, R.id.edit, "600000");
        final FrameLayout results = (FrameLayout) add.findViewById(R.id.fl_stock_list);
        assertTrue(Stand.until(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0
                && ((ListView) results.getChildAt(0)).getCount() == 1, 10000));
        ListView list = (ListView) results.getChildAt(0);
        // Clicking row 0 copies the chosen stock's name and market-prefixed code into the form.
        list.performItemClick(null, 0, 0);
        assertEquals("浦发银行", ((TextView) add.findViewById(R.id.tv_stock_name_input)).getText().toString());
        assertEquals("SH600000", ((TextView) add.findViewById(R.id.tv_stock_code)).getText().toString());

        enter(add, R.id.et_money_amount, "10.25");
        enter(add, R.id.et_amount, "500");
        // The saved holding is keyed by account name and code; cost is kept as the entered string
        // and the amount as an int.
        add.findViewById(R.id.btn_save).performClick();
        OfflineCapital saved = HoldingStore.find("示例证券", "SH600000");
        assertNotNull(saved);
        assertEquals("浦发银行", saved.getName());
        assertEquals("10.25", saved.getCost());
        assertEquals(500, saved.getAmount());

        // Passing the existing stock's extras opens the screen in edit mode, with the saved values
        // fed back as strings.
        AddEditStockActivity edit = open(AddEditStockActivity.class, "entrustName", "示例证券", "stockName", "浦发银行",
                "stockCode", "SH600000", "stockCost", saved.getCost(), "stockAmount", String.valueOf(saved.getAmount()));
        assertEquals("编辑股票", ((TextView) edit.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("500", ((EditText) edit.findViewById(R.id.et_amount)).getText().toString());
        enter(edit, R.id.et_amount, "800");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(800, HoldingStore.find("示例证券", "SH600000").getAmount());

        // A freshly opened edit screen for the same account and code deletes the holding.
        AddEditStockActivity remove = open(AddEditStockActivity.class, "entrustName", "示例证券", "stockName", "浦发银行",
                "stockCode", "SH600000", "stockCost", "10.25", "stockAmount", "800");
        remove.findViewById(R.id.btn_delete).performClick();
        assertNull(HoldingStore.find("示例证券", "SH600000"));
    }
}

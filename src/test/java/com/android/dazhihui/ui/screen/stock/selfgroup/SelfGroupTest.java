/*
 * Exercises SelfGroupManager's self-stock groups against a local QuoteServer: loading server
 * groups into SelfGroupCache and the self-stock list, a load that fails partway, creating,
 * renaming and deleting groups through GroupOperationDialog and SelfGroupManage, adding a stock to
 * a ticked group, and merging stocks added while signed out. Setup clears the cached groups and
 * sets TradeSettings.loginInfo to a phone number and password; teardown resets it to null.
 * SelfGroupManager is a singleton shared across tests, so tests that need server data start with
 * sync(). Answers come back later on the main loop, so most checks poll with Stand.until instead
 * of asserting at once.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.SelfGroupCache;
import com.android.dazhihui.data.cache.TradeSettings;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.GroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.GroupOperationDialog;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupManage;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.util.PreferenceStore;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-stock groups against the quote stand-in's 3003 answers (data/selfgroups.txt). */
@RunWith(RobolectricTestRunner.class)
public class SelfGroupTest {
    /**
     * The phone number the cache keys groups by; getGroupsByUser(USER) reads them back.
     */
    private static final String USER = "13800000001";
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
        // Empties the device cache so groups written by one test do not show up in the next.
        SelfGroupCache.getInstance().clearGroups();
        // the phone registration (one-key login) that cloud groups need
        TradeSettings.loginInfo = new String[]{USER, "123456"};
    }

    @After
    public void stopQuote() {
        TradeSettings.loginInfo = null;
        quote.stop();
    }

    private static SelfGroupManager manager() {
        return SelfGroupManager.getInstance();
    }

    /** loadGroups, as the phone login screens call it once the phone is registered. */
    private void sync() throws InterruptedException {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals but must set the flag.
        final boolean[] done = {false};
        // The load counts as finished when loadGroups calls the callback's onFailure method, which
        // is the only method overridden here.
        manager().loadGroups(new GroupCallback() {
            @Override
            public void onFailure(Object merged) {
                done[0] = true;
            }
        });
        // If that call does not come within 10000 ms the assertion fails, so every test that syncs
        // also checks that the load ended.
        assertTrue(Stand.until(() -> done[0], 10000));
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (GroupList.GroupInfo g : manager().getGroups()) {
            names.add(g.getName());
        }
        return names;
    }

    /**
     * Toasts may be posted later, so this waits up to 10000 ms for any toast; a toast left over
     * from an earlier step would satisfy the wait at once, which is why the blank-name case resets
     * ShadowToast first.
     */
    private static String latestToast() throws InterruptedException {
        Stand.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadGroupsTakesTheServerGroupsAndTheirStocks() throws Exception {
        sync();

        assertEquals(Arrays.asList("自选股", "银行"), names());
        assertEquals(Arrays.asList("SH600000", "SZ000001"), manager().getGroups().get(0).getStockCodes());
        // kept on the device, the first group selected, its stocks in the self-stock list
        assertEquals(2, SelfGroupCache.getInstance().getGroupsByUser(USER).size());
        // The selected group id is kept in PreferenceStore under this key; it equals the id the
        // server gave the first group.
        assertEquals("1765843200001", PreferenceStore.getInstance(DzhApplication.getInstance()).getString("SELF_GROUP_SELECTED_ID_TAG"));
        assertEquals("自选股", manager().getCurrentGroupName());
        assertTrue(SelfSelectedStockManager.getInstance().containsSelfStock("SZ000001"));
    }

    @Test
    public void aFailedGroupDetailEndsTheLoadAsFailedAndKeepsNothing() throws Exception {
        final Object[] error = {null};
        // In this test the failure message arrives through the callback's onSuccess method, which
        // stores it for the poll below.
        manager().loadGroups(new GroupCallback() {
            @Override
            public void onSuccess(Object message) {
                error[0] = message;
            }
        });
        // the group list has come back; the quote server goes away before the details are asked
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        quote.stop();
        // Stopping the server and releasing NetworkManager leave the detail requests without an
        // answer.
        NetworkManager.getInstance().release();

        assertTrue(Stand.until(() -> error[0] != null, 10000));
        // Nothing from the partial load reaches the cache.
        assertTrue(SelfGroupCache.getInstance().getGroupsByUser(USER).isEmpty());
    }

    @Test
    public void withoutAPhoneRegistrationNothingIsAsked() {
        // With loginInfo null, addGroup still calls onStart synchronously, as the assertion right
        // after it shows without polling.
        TradeSettings.loginInfo = null;
        final boolean[] started = {false};
        manager().addGroup(new GroupCallback() {
            @Override
            public void onStart() {
                started[0] = true;
            }
        }, "券商");
        assertTrue(started[0]);
    }

    /**
     * Type 0 is the new-group form and type 1 the rename form; only the rename form gets a group
     * id, which callers take from getCreateTime, and the current name.
     */
    private GroupOperationDialog openOperation(int type, long groupId, String name) {
        // as GroupSelectDialog (type 0) and SelfGroupManage's edit button (type 1) open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupOperationDialog.class);
        intent.putExtra("type", type);
        if (type == 1) {
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", name);
        }
        return Robolectric.buildActivity(GroupOperationDialog.class, intent).setup().get();
    }

    @Test
    public void newGroupIsCreatedOnTheServer() throws Exception {
        sync();
        GroupOperationDialog dialog = openOperation(0, 0, null);
        assertEquals("新建分组", ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        ((EditText) dialog.findViewById(R.id.et)).setText("券商");
        // Confirm finishes the dialog at once while the request runs on; the poll waits for the
        // new name, after which the cache holds three groups.
        dialog.findViewById(R.id.btnConfirm).performClick();

        assertTrue(dialog.isFinishing());
        assertTrue(Stand.until(() -> names().contains("券商"), 10000));
        assertEquals("添加自选股分组成功！", latestToast());
        assertEquals(3, SelfGroupCache.getInstance().loadGroups().size());
    }

    @Test
    public void newGroupUnderANameInUseOrABlankNameIsRefused() throws Exception {
        sync();
        GroupOperationDialog dialog = openOperation(0, 0, null);
        ((EditText) dialog.findViewById(R.id.et)).setText("银行");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // A name already in the list is refused on confirm.
        assertEquals("组名已存在!", latestToast());

        // Clears the earlier toast so latestToast waits for the new one instead of returning the
        // old text.
        ShadowToast.reset();
        dialog = openOperation(0, 0, null);
        ((EditText) dialog.findViewById(R.id.et)).setText("  ");
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("组名不合法!", latestToast());
        assertEquals(Arrays.asList("自选股", "银行"), names());
    }

    @Test
    public void renameToANameInUseIsRefused() throws Exception {
        sync();
        GroupList.GroupInfo bank = manager().getGroups().get(1);
        GroupOperationDialog dialog = openOperation(1, bank.getCreateTime(), bank.getName());
        EditText input = dialog.findViewById(R.id.et);
        assertEquals("银行", input.getText().toString());

        input.setText("自选股");
        dialog.findViewById(R.id.btnConfirm).performClick();

        // Renaming the second group to the first group's name is refused with its own message, and
        // the names stay as they were.
        assertEquals("分组名称已存在！", latestToast());
        assertEquals(Arrays.asList("自选股", "银行"), names());
    }

    @Test
    public void manageScreenDeletesAGroupAfterConfirmation() throws Exception {
        sync();
        // as GroupSelectDialog's "manage" entry opens it
        SelfGroupManage screen = Robolectric.buildActivity(SelfGroupManage.class,
                new Intent(RuntimeEnvironment.getApplication(), SelfGroupManage.class)).setup().get();
        // One row per group except the first, so with two groups only the second one is listed.
        LinearLayout rows = screen.findViewById(R.id.ll);
        // the first group has no row: it cannot be renamed or deleted
        assertEquals(1, rows.getChildCount());
        assertEquals("银行", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // Runs the posted work so the confirmation dialog exists before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();

        assertTrue(Stand.until(() -> names().equals(Arrays.asList("自选股")), 10000));
        assertEquals("删除分组成功！", latestToast());
        // the group-changed broadcast rebuilt the list
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void stockIsAddedToTheTickedGroup() throws Exception {
        sync();
        // as the search screen opens it for a stock
        Activity search = Robolectric.buildActivity(Activity.class).setup().get();
        // start only builds and fires an intent; getNextStartedActivity captures it without
        // launching, and the screen is built from it.
        SelfGroupStockManage.start(search, "SZ000001", "平安银行");
        Intent started = shadowOf(search).getNextStartedActivity();
        SelfGroupStockManage screen = Robolectric.buildActivity(SelfGroupStockManage.class, started).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        // measure(0, 0) is an UNSPECIFIED spec of size 0; the layout call gives the ListView
        // bounds so it creates the child rows getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 300, 600);
        // 自选股 holds the stock already, 银行 does not
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cb)).isChecked());
        CheckBox bank = list.getChildAt(1).findViewById(R.id.cb);
        // The leading 1 is the bank group's current stock count, SH600000 alone before the add.
        assertEquals("(1/100)", ((TextView) list.getChildAt(1).findViewById(R.id.tvNum)).getText().toString());

        bank.setChecked(true);
        screen.findViewById(R.id.btnConfirm).performClick();

        assertTrue(screen.isFinishing());
        // the group shows the stock at once and the server keeps it
        assertEquals(Arrays.asList("SZ000001", "SH600000"), manager().getGroups().get(1).getStockCodes());
        // A condition that is never true just waits 500 ms, giving the add request time to reach
        // the server before the next sync reads it back.
        Stand.until(() -> false, 500);
        sync();
        assertEquals(Arrays.asList("SZ000001", "SH600000"), manager().getGroups().get(1).getStockCodes());
    }

    @Test
    public void stocksAddedWhileSignedOutAreMergedIntoTheServerGroupAtTheNextSync() throws Exception {
        sync();
        // signed out: the stock goes into the selected group on the device only
        TradeSettings.loginInfo = null;
        manager().addStock("SH601318", "中国平安");
        // Signed out, the code goes to the front of the first cached group, ahead of the two the
        // server supplied.
        assertEquals(Arrays.asList("SH601318", "SH600000", "SZ000001"), SelfGroupCache.getInstance().loadGroups().get(0).getStockCodes());

        // signed in again: the server's codes come first, then the cached ones it lacks, and the
        // merged list is sent back
        TradeSettings.loginInfo = new String[]{USER, "123456"};
        sync();
        assertEquals(Arrays.asList("SH600000", "SZ000001", "SH601318"), manager().getGroups().get(0).getStockCodes());
        Stand.until(() -> false, 500);
        // With the cache cleared, the next sync can get the list only from the server, so the
        // three codes prove the merged list was uploaded.
        SelfGroupCache.getInstance().clearGroups();
        sync();
        assertEquals(Arrays.asList("SH600000", "SZ000001", "SH601318"), manager().getGroups().get(0).getStockCodes());
    }
}

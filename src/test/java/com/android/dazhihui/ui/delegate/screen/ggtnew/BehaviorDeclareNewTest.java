/*
 * Opens BehaviorDeclareNew with the extras the corporate-action list passes for a tapped row, then
 * declares, cancels and queries through the type drop-down and the confirm dialog, reading the
 * reply that TradeStand.shownMessage reports. Within one test the stand keeps what earlier screens
 * declared, so a later query or cancel sees it. Business type H64 is accepted with an order
 * number, while H63 is refused with the server's message and the screen stays open. A missing
 * quantity is stopped on the screen with a toast before any dialog.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

/** HK-connect corporate-action declaration (12670, 12772) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorDeclareNewTest {
    /**
     * One per test, so declarations never carry from one test to the next.
     */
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

    /** Opened as the corporate-action list opens it for a tapped row (code, name, action, business type, the row). */
    private static BehaviorDeclareNew open(String businessType) throws Exception {
        // The row as the list holds it: code under 1036, name under 1037, action under 6034 and
        // the business type under 1738.
        Hashtable<String, String> row = new Hashtable<String, String>();
        row.put("1036", "00700");
        row.put("1037", "腾讯控股");
        row.put("6034", "T0001");
        row.put("1738", businessType);
        KeyMap keyMap = new KeyMap();
        keyMap.setMap(row);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BehaviorDeclareNew.class);
        intent.putExtra("code", "00700");
        intent.putExtra("name", "腾讯控股");
        intent.putExtra("behaviorCode", "T0001");
        intent.putExtra("bussType", businessType);
        intent.putExtra("keymap", keyMap);
        intent.putExtra("headers", new String[]{"证券代码", "证券名称", "公司行为代码"});
        intent.putExtra("fields", new String[]{"1036", "1037", "6034"});
        // setup() brings the screen to resumed, so the account list and fields are ready when it
        // is returned.
        BehaviorDeclareNew screen = Robolectric.buildActivity(BehaviorDeclareNew.class, intent).setup().get();
        return screen;
    }

    /**
     * Sets the quantity, presses OK, idles so the confirm dialog fragment is shown, then presses
     * its confirm button.
     */
    private static void submit(BehaviorDeclareNew screen, String quantity) {
        ((EditText) screen.findViewById(R.id.behavior_declareNum)).setText(quantity);
        screen.findViewById(R.id.behavior_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The confirm dialog is the one added with the empty tag.
        BaseDialog confirm = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        confirm.getDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void declarationIsAcceptedWithItsOrderNumber() throws Exception {
        BehaviorDeclareNew screen = open("H64");
        // The account drop-down picks the 沪港通 account for this action.
        assertEquals("沪港通 A100000001", ((DropDownEditTextView) screen.findViewById(R.id.behavior_sp_account)).getCurrentItem());
        // The action code comes from the row and cannot be edited.
        assertFalse(((EditText) screen.findViewById(R.id.et_behavior_code)).isFocusable());
        submit(screen, "1000");
        assertTrue(Stand.until(() -> "委托成功，委托编号：G200001。".equals(TradeStand.shownMessage(screen)), 10000));
        // After success a notice dialog under the same tag replaces the confirm dialog; confirming
        // it closes the screen.
        BaseDialog notice = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        notice.getDialog().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** Picks a declare type from the type drop-down (0 申报, 1 撤销, 2 查询). */
    private static void chooseType(BehaviorDeclareNew screen, int position) {
        // The drop-down's first child opens its popup list, and the item is clicked in the latest
        // ListPopupWindow.
        DropDownEditTextView type = screen.findViewById(R.id.behavior_declare_type);
        type.getChildAt(0).performClick();
        org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void queryHidesTheQuantityAndReportsWhatIsDeclared() throws Exception {
        BehaviorDeclareNew first = open("H64");
        // Declares 1000 first so the query has something to report.
        submit(first, "1000");
        assertTrue(Stand.until(() -> TradeStand.shownMessage(first) != null && TradeStand.shownMessage(first).startsWith("委托成功"), 10000));

        BehaviorDeclareNew screen = open("H64");
        chooseType(screen, 2);
        // Choosing 查询 hides the quantity row, so submit with an empty quantity still passes the
        // check that declarationNeedsAQuantity expects.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.behavior_declareNumLayout).getVisibility());
        submit(screen, "");
        assertTrue(Stand.until(() -> "腾讯控股(T0001)已申报1000股".equals(TradeStand.shownMessage(screen)), 10000));
    }

    @Test
    public void cancelWithdrawsTheDeclarations() throws Exception {
        BehaviorDeclareNew screen = open("H64");
        // A cancel with no declaration on file is answered with "没有可撤销的申报".
        chooseType(screen, 1);
        submit(screen, "1");
        assertTrue(Stand.until(() -> "没有可撤销的申报".equals(TradeStand.shownMessage(screen)), 10000));

        BehaviorDeclareNew first = open("H64");
        submit(first, "300");
        assertTrue(Stand.until(() -> TradeStand.shownMessage(first) != null && TradeStand.shownMessage(first).startsWith("委托成功"), 10000));
        // After 300 is declared, a cancel on a new screen withdraws it.
        BehaviorDeclareNew again = open("H64");
        chooseType(again, 1);
        submit(again, "300");
        assertTrue(Stand.until(() -> "已撤销300股的申报".equals(TradeStand.shownMessage(again)), 10000));
    }

    @Test
    public void refusedDeclarationShowsTheServersMessage() throws Exception {
        // H63 does not match the action's business type, so the stand refuses it.
        BehaviorDeclareNew screen = open("H63");
        submit(screen, "1000");
        assertTrue(Stand.until(() -> "业务类型与公司行为不符".equals(TradeStand.shownMessage(screen)), 10000));
        // A refused declaration leaves the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void declarationNeedsAQuantity() throws Exception {
        BehaviorDeclareNew screen = open("H64");
        // With the quantity empty, OK shows the toast instead of a confirm dialog.
        screen.findViewById(R.id.behavior_ok).performClick();
        assertEquals("请输入申报数量。", ShadowToast.getTextOfLatestToast());
    }
}

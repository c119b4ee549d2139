package com.android.dazhihui.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.ui.screen.stock.MainContainer;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: opens trade screens with their intent, and checks what they start and say. */
public final class TradeScreens {
    private TradeScreens() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The intent the screen started last, which must open expected. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Pulls the list up from its end, as a finger does (the list's next page), and waits for the reply to end the pull. */
    public static void pullUp(DzhRefreshListView pull) throws InterruptedException {
        // the last row (before the list's own loading footer) in sight
        ListView list = pull.getRefreshableView();
        list.setSelection(list.getCount() - 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // the finger goes up the whole list's height
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        for (int y = pull.getHeight() - 1, action = MotionEvent.ACTION_DOWN; y >= 0; y -= 20, action = MotionEvent.ACTION_MOVE) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
        assertTrue(pull.isRefreshing());
        assertTrue(Stand.until(() -> !pull.isRefreshing(), 10000));
    }

    /** Taps the row "N.label" of a trade menu's numbered list (the ListView listId); the screen it started. */
    public static Intent tapNumberedRow(Activity menu, int listId, String label) {
        ListView list = menu.findViewById(listId);
        MainScreens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().equals((i + 1) + "." + label)) {
                list.performItemClick(row, i, 0);
                return Shadows.shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The page a trade fragment screen shows (R.id.trade_fragment_content). */
    public static Fragment page(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.trade_fragment_content);
    }

    /** Waits for the screen's notice to read message. */
    public static void says(Activity screen, String message) throws Exception {
        assertTrue(Stand.until(() -> message.equals(TradeStand.shownMessage(screen)), 10000));
    }

    /** The main screen's 交易 tab: its trade menu (TradeMenuGpNew), laid out. */
    public static TradeMenuGpNew openTradeTab(MainScreen screen) {
        screen.switchTab(MainContainer.TAB_TRADE);
        DelegateMainFragment tab = (DelegateMainFragment) screen.getMainContainer().getCurrentPage();
        ShadowLooper.idleMainLooper();
        TradeMenuGpNew menu = (TradeMenuGpNew) tab.getChildFragmentManager().findFragmentByTag("0");
        MainScreens.layout(tab.getView());
        return menu;
    }

    /** Taps the row with this label in the list (rows' label labelId); false when there is none. */
    public static boolean tapRow(ListView list, int labelId, String label) {
        MainScreens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString().startsWith(label)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return true;
            }
        }
        return false;
    }

    /** Taps the trade menu's section row with this label; the screen it started at once (null for none). */
    public static Intent tapSectionRow(MainScreen screen, View root, String label) {
        LinearLayout lists = root.findViewById(R.id.ll_listview);
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (tapRow((ListView) lists.getChildAt(i), R.id.tv, label)) {
                return Shadows.shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The screen from starts next, waited for (as after a server's reply). */
    public static Intent nextStarted(Activity from) throws Exception {
        final Intent[] next = {null};
        assertTrue(Stand.until(() -> {
            ShadowLooper.idleMainLooper();
            return (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null;
        }, 10000));
        return next[0];
    }

    /** The agreement page's table (12376), once it shows count rows. */
    public static TableLayoutGroup agreements(Activity page, int count) throws Exception {
        TableLayoutGroup table = page.findViewById(R.id.tableLayout);
        assertTrue(Stand.until(() -> table.getDataModel().size() == count, 10000));
        return table;
    }

    /** Signs the agreement of the page's row as a customer does (read, ticked, 确认; the notice done confirmed) and comes back. */
    public static void signRow(Activity page, int row, String done) throws Exception {
        ((ListView) ((TableLayoutGroup) page.findViewById(R.id.tableLayout)).getChildAt(2)).performItemClick(null, row, 0);
        Intent opened = started(page, FundsSingleCommitmentDetail.class);
        FundsSingleCommitmentDetail detail = open(FundsSingleCommitmentDetail.class, opened);
        TextView text = detail.findViewById(R.id.tv_content);
        assertTrue(Stand.until(() -> text.getText().length() > 0, 10000));
        ((CheckBox) detail.findViewById(R.id.checkbox)).setChecked(true);
        detail.findViewById(R.id.btn_confirm).performClick();
        says(detail, done);
        TradeStand.confirm(detail);
        Shadows.shadowOf(page).receiveResult(opened, 3, null);
    }
}

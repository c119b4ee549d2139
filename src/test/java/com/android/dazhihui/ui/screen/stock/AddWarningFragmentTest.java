/*
 * Checks the price-warning form of AddWarningActivity, opened with screenId 8001 for SH600000,
 * with a QuoteServer on a free port answering its quote and save requests. open passes the screen
 * id, name and code as extras, and upTarget types an up target and presses save, so each upTarget
 * call is one save attempt. The tests wait for the latest price to appear before saving, because
 * the up target is judged against it. Results are read back through WarnDataManager's list or the
 * latest toast.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.DispatchStand;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.manager.WarnDataManager;
import com.android.dazhihui.ui.model.stock.WarningItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.quote.QuoteServer;

/** The price-warning form as the search screen's warning mode opens it (screenId 8001), saving through 3001/340. */
@RunWith(RobolectricTestRunner.class)
public class AddWarningFragmentTest {
    private QuoteServer quote;

    @Before
    public void startQuote() throws Exception {
        // A server per test, on a port chosen by the system, keeps warnings saved by one test out
        // of the next.
        quote = new QuoteServer(0, QuoteServer.defaultDataFile());
        DispatchStand.use("127.0.0.1:" + quote.getPort());
    }

    @After
    public void stopQuote() {
        quote.stop();
    }

    private static AddWarningActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWarningActivity.class);
        intent.putExtra("screenId", 8001);
        intent.putExtra("name", "浦发银行");
        intent.putExtra("code", "SH600000");
        return Robolectric.buildActivity(AddWarningActivity.class, intent).setup().get();
    }

    private static void upTarget(AddWarningActivity screen, String value) {
        ((EditText) screen.findViewById(R.id.warning_up_value)).setText(value);
        screen.findViewById(R.id.save).performClick();
    }

    @Test
    public void anUpTargetAboveThePriceIsSavedAndListedBack() throws Exception {
        AddWarningActivity screen = open();
        TextView price = screen.findViewById(R.id.add_warn_zx);
        // The latest price arrives asynchronously, so this polls up to 10 s until add_warn_zx
        // shows any text.
        assertTrue(Stand.until(() -> price.getText().length() > 0, 10000));
        assertEquals("浦发银行", ((TextView) screen.findViewById(R.id.add_warn_name)).getText().toString());
        // Clicking the first checkbox turns on the up-target condition that the following saves
        // fill in.
        screen.findViewById(R.id.wraning_cb_one).performClick();

        upTarget(screen, "1");
        // A target of 1 lies below the latest price, so the save is refused with this toast.
        assertEquals("上涨目标价低于最新", ShadowToast.getTextOfLatestToast());

        upTarget(screen, "99");
        boolean[] listed = {false};
        // refresh is requested again on every poll. The flag turns true once a refresh callback
        // has run, so an empty list read before any refresh has finished cannot end the wait. The
        // loop ends when a finished refresh leaves at least one warning.
        assertTrue(Stand.until(() -> {
            WarnDataManager.getInstance().refresh(() -> listed[0] = true);
            return listed[0] && !WarnDataManager.getInstance().getWarnList().isEmpty();
        }, 10000));
        WarningItem saved = WarnDataManager.getInstance().getWarnList().get(0);
        assertEquals("SH600000", saved.getCode());
        // A delta of 0 requires the stored over price to equal the typed 99 exactly.
        assertEquals(99f, saved.getmOverPrice(), 0f);
    }

    @Test
    public void aSecondSaveWithNoConditionLeftIsRefused() throws Exception {
        AddWarningActivity screen = open();
        TextView price = screen.findViewById(R.id.add_warn_zx);
        assertTrue(Stand.until(() -> price.getText().length() > 0, 10000));
        screen.findViewById(R.id.wraning_cb_one).performClick();
        upTarget(screen, "99");
        // the up target cleared and unchecked again: nothing is left to warn about
        ((EditText) screen.findViewById(R.id.warning_up_value)).setText("");
        screen.findViewById(R.id.wraning_cb_one).performClick();
        screen.findViewById(R.id.save).performClick();
        // The expected text is read from the no_warn_set resource through the screen, so it
        // matches whatever locale the resources resolve to.
        assertEquals(screen.getString(R.string.no_warn_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNotificationsOffTheFormGivesWayToTheSettingsNotice() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets app op 11 to MODE_IGNORED for this app's uid and package through the AppOpsManager
        // shadow before the screen opens, so the form is built with that op already ignored.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(11, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AddWarningActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_ll).getVisibility());
        // In that state save is gone and setting_ll is shown, and no server response is needed to
        // reach it.
        assertEquals(View.GONE, screen.findViewById(R.id.save).getVisibility());
    }
}

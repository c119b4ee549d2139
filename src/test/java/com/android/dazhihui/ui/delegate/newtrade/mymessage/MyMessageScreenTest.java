/*
 * Robolectric test of the my-messages screen, which keeps one fragment per tab in its fragment
 * manager under the tags 0, 1 and 2. After each tab click the main looper is idled so the pending
 * fragment transaction takes effect, and the test then checks the tagged page's type and which
 * pages are visible. Pages are hidden rather than removed, since the first page is still found by
 * its tag after the other tabs open.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgProfitAndLoss;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.MsgRemindFragment;
import com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment.PosRemindFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My messages: the profit tab shows first; each tab shows its own page and hides the one before. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageScreenTest {

    /**
     * Returns null for a tab that has not been opened yet, so the instanceof checks also prove the
     * page was added.
     */
    private static Fragment page(MyMessageScreen screen, String tag) {
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theThreeTabsShowTheirPages() {
        MyMessageScreen screen = Robolectric.buildActivity(MyMessageScreen.class).setup().get();
        // Fragment transactions are committed later on the main thread; idling the looper applies
        // them before visibility is read.
        ShadowLooper.idleMainLooper();
        assertTrue(page(screen, "0") instanceof MsgProfitAndLoss);
        assertTrue(page(screen, "0").isVisible());

        screen.findViewById(R.id.tv_accountRemind).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(screen, "1") instanceof MsgRemindFragment);
        assertTrue(page(screen, "1").isVisible());
        assertFalse(page(screen, "0").isVisible());

        screen.findViewById(R.id.tv_posRemind).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(screen, "2") instanceof PosRemindFragment);
        assertTrue(page(screen, "2").isVisible());

        // Going back to the first tab shows the fragment added at start again, while the third
        // page is hidden.
        screen.findViewById(R.id.tv_profitandloss).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page(screen, "0").isVisible());
        assertFalse(page(screen, "2").isVisible());
    }
}

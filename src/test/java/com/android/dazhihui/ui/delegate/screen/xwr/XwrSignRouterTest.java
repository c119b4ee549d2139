package com.android.dazhihui.ui.delegate.screen.xwr;

import static com.android.dazhihui.testing.TradeStand.confirm;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The micro-loan router goes by the status flags (signed, personal, risk evaluated, qualified, authorized); the
 * trade menu's 小微融 row takes them from the server (DelegateMainFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class XwrSignRouterTest {
    @Test
    public void riskEvaluatedButNotQualifiedIsAskedAgainBeforeTheAuthorization() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        XwrSignRouter.applyStatusFlags(screen, "01100".toCharArray());
        confirm(screen);
        assertEquals("您的风险等级过低，不适合参与小微融业务，您确定继续吗？", TradeStand.shownMessage(screen));
        confirm(screen);
        assertEquals(2, TradeScreens.started(screen, XwrZxsx.class).getIntExtra("type", 0));
    }
}

package com.android.dazhihui.ui.delegate.screen.xwr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The micro-loan router goes by the status flags (signed, personal, risk evaluated, qualified, authorized). */
@RunWith(RobolectricTestRunner.class)
public class XwrSignRouterTest {
    private static void confirm(Activity screen) {
        ShadowLooper.idleMainLooper();
        BaseDialog dialog = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signedAuthorizedPersonalClientGoesToTheMenu() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        XwrSignRouter.applyStatusFlags(screen, "11111".toCharArray());
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(XwrTradeMenu.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void missingStepsGoToCreditAuthorization() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // not risk evaluated: authorization of type 1
        XwrSignRouter.applyStatusFlags(screen, "01000".toCharArray());
        confirm(screen);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(XwrZxsx.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));

        // evaluated but not qualified: asked again, then authorization of type 2
        XwrSignRouter.applyStatusFlags(screen, "01100".toCharArray());
        confirm(screen);
        confirm(screen);
        next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(XwrZxsx.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
    }
}

/*
 * Exercises the click listeners of HomeActivity, each built on the activity and clicked with a
 * null view. The quit listener shows a dialog whose back-to-merchant button finishes the
 * IndexActivityGroup. The support-card listener starts SupportCardActivity. The submit listener
 * queues message 6 on the activity's submit handler only when a card number has been typed. The
 * toggle listener shows the expandable view, and the back listener finishes the activity.
 */
package com.mobile.update;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.unionpay.upomp.lthj.plugin.ui.HomeActivity;
import com.unionpay.upomp.lthj.plugin.ui.IndexActivityGroup;
import com.unionpay.upomp.lthj.plugin.ui.SupportCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeListenersTest {

    /**
     * setup runs the full create, start and resume sequence, so the views the listeners use exist.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void quitNoticeAsksAndBackToMerchantLeavesThePlugin() {
        // The group is built before the click so its finishing state can be checked once the
        // dialog button is pressed.
        IndexActivityGroup group = Robolectric.buildActivity(IndexActivityGroup.class).setup().get();
        HomeActivity home = home();

        // A null view is enough, since the listener works on the activity it was built with.
        new HomeQuitNoticeListener(home).onClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The button is located by its text within the dialog's content view, not by an id.
        ViewGroup box = (ViewGroup) dialog.findViewById(android.R.id.content);
        Button back = findButton(box, home.getString(com.android.dazhihui.R.string.upomp_back_to_merchant));
        back.performClick();
        assertTrue(group.isFinishing());
        assertFalse(dialog.isShowing());
    }

    private static Button findButton(View view, String text) {
        // contentEquals compares the CharSequence label directly, with no conversion to String.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means nothing in this subtree carries the text, so the caller moves on to the next
        // sibling.
        return null;
    }

    @Test
    public void supportCardOpensTheSupportedCardsScreen() {
        HomeActivity home = home();
        new HomeSupportCardListener(home).onClick(null);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SupportCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("tranType"));
        // The clear-top flag must be set in the intent's flags, not only the target class.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void submitSendsTheCardNumberAsBalanceQuery() {
        HomeActivity home = home();
        HomeActivity.getInputView(home).setText("6222001234567890");
        new HomeSubmitListener(home).onClick(null);

        // The request is checked as message 6 waiting in the handler's queue, not by its effect.
        assertTrue(HomeActivity.getSubmitHandler(home).hasMessages(6));
    }

    @Test
    public void submitWithoutCardNumberSendsNothing() {
        HomeActivity home = home();
        new HomeSubmitListener(home).onClick(null);

        // With the input left empty, the click queues nothing.
        assertFalse(HomeActivity.getSubmitHandler(home).hasMessages(6));
    }

    @Test
    public void toggleExpandsAndBackCloses() {
        HomeActivity home = home();
        new HomeToggleListener(home).onClick(null);
        assertEquals(View.VISIBLE, HomeActivity.getExpandableView(home).getVisibility());

        // Back finishes the activity even while the view is expanded.
        new HomeBackListener(home).onClick(null);
        assertTrue(home.isFinishing());
    }
}

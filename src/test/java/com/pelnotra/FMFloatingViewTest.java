/*
 * Builds FMFloatingView on a plain Robolectric activity and clicks its buttons. The round image
 * reveals the hidden control row. The back button opens BrowserActivity at the URL last set as the
 * FMAudioManager tag. The exit button, when no player is bound, starts a service with the stop
 * command action.
 */
package com.pelnotra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMFloatingViewTest {
    private FMFloatingView floating;

    @After
    public void release() {
        if (floating != null) {
            // The floating view is released after each test, then the shared manager is unbound so
            // later tests start with no player.
            floating.release();
        }
        FMAudioManager.getInstance().unbindService();
    }

    @Test
    public void floatingButtonShowsControlsAndBackOpensTheFmPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tag is the page the back button later opens, sent as the nexturl extra.
        FMAudioManager.getInstance().setTag("http://fm.example/fm/8");
        floating = new FMFloatingView(activity);

        // The view uses the system-alert window type, so it is shown as an overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) floating.getLayoutParams()).type);
        View row = floating.findViewById(R.id.fm_button_layout);
        assertEquals(View.GONE, row.getVisibility());
        floating.findViewById(R.id.fm_floating_image).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, floating.findViewById(R.id.fm_back_btn).getVisibility());

        floating.findViewById(R.id.fm_back_btn).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://fm.example/fm/8", page.getStringExtra("nexturl"));
    }

    @Test
    public void exitWithoutBoundPlayerSendsTheStopCommand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unbinding first means no player is bound, which sends the exit button down the
        // start-service path.
        FMAudioManager.getInstance().unbindService();
        floating = new FMFloatingView(activity);

        floating.findViewById(R.id.fm_exit_btn).performClick();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals("com.pelnotra.music_service_command.stop", stop.getAction());
    }
}

/*
 * Builds a 400 by 800 DzhDrawerPager with a drawer layer under a content layer and checks how they
 * switch: instantly, animated, and by dragging. setUp measures and lays out by hand so every width
 * is known, and touch sends single MotionEvents through the pager's dispatch. animate advances the
 * main looper clock and the content's computeScroll together. Page 0 is the drawer and page 1 the
 * content, and settled counts the drawer observer's calls.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The drawer pager: the content layer slides to -0.8 of the width to show the drawer under it. */
@RunWith(RobolectricTestRunner.class)
public class DzhDrawerPagerTest {
    private DzhDrawerPager pager;
    private DzhDrawerFrameLayout drawer;
    private DzhDrawerFrameLayout content;
    /**
     * Incremented by the drawer observer set in setUp; the tests read it to tell instant switches
     * from animated ones.
     */
    private int settled;

    @Before
    public void setUp() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new DzhDrawerPager(screen);
        drawer = new DzhDrawerFrameLayout(screen);
        content = new DzhDrawerFrameLayout(screen);
        // the layers hold the screens, which take the touches the pager does not intercept
        drawer.setClickable(true);
        content.setClickable(true);
        pager.addView(drawer, new FrameLayout.LayoutParams(-1, -1));
        pager.addView(content, new FrameLayout.LayoutParams(-1, -1));
        screen.setContentView(pager, new FrameLayout.LayoutParams(400, 800));
        // 1 << 30 is MeasureSpec.EXACTLY, so the pager is measured at exactly 400 by 800.
        pager.measure(400 | (1 << 30), 800 | (1 << 30));
        pager.layout(0, 0, 400, 800);
        pager.setDrawerObserver(() -> settled++);
    }

    /** Runs the content layer's animation frames until the slide has ended. */
    private void animate() {
        // 100 steps of 20 ms give two seconds of simulated time, with a scroll computation after
        // each step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            content.computeScroll();
        }
    }

    private void touch(int action, float x, float y, long time) {
        // The arguments are downTime 0, the given event time, the action, x, y and meta state 0.
        MotionEvent ev = MotionEvent.obtain(0, time, action, x, y, 0);
        pager.dispatchTouchEvent(ev);
        // The event goes back to the pool once the pager has dispatched it.
        ev.recycle();
    }

    @Test
    public void drawerAndContentSwitchPlaces() {
        // the drawer leaves a fifth of the width for the content strip
        assertEquals(79, ((FrameLayout.LayoutParams) drawer.getLayoutParams()).rightMargin);
        // Passing false switches without animation, so the content jumps to -320, which is -0.8 of
        // the 400 width.
        pager.showDrawer(false);
        assertEquals(-320, content.getScrollX());
        assertEquals(0, pager.getCurrentPage());
        pager.showContent(false);
        assertEquals(0, content.getScrollX());
        // Neither instant switch called the observer; only the animated toggle below does, once it
        // settles.
        assertEquals(0, settled);
        pager.toggle();
        animate();
        assertEquals(-320, content.getScrollX());
        assertEquals(1, settled);
    }

    @Test
    public void slowDragPastHalfwayOpensTheDrawer() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 300, t);
        // The moves are 400 ms apart, so the finger's speed stays low and the end position decides
        // the outcome.
        touch(MotionEvent.ACTION_MOVE, 60, 302, t + 400);
        touch(MotionEvent.ACTION_MOVE, 260, 304, t + 800);
        // the content follows the finger once it has moved past the touch slop
        assertTrue(content.getScrollX() < -160);
        // The release is at 250 px of travel, beyond half of the 320 px slide, so the content
        // finishes opening the drawer.
        touch(MotionEvent.ACTION_UP, 260, 304, t + 1600);
        animate();
        assertEquals(-320, content.getScrollX());
        assertEquals(0, pager.getCurrentPage());
    }

    @Test
    public void shortDragFallsBack() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 300, t);
        touch(MotionEvent.ACTION_MOVE, 60, 301, t + 400);
        touch(MotionEvent.ACTION_MOVE, 90, 302, t + 800);
        // Only 80 px of travel, under half of 320, so the content slides back to 0 and page 1
        // stays current.
        touch(MotionEvent.ACTION_UP, 90, 302, t + 1600);
        animate();
        assertEquals(0, content.getScrollX());
        assertEquals(1, pager.getCurrentPage());
    }

    @Test
    public void noDragWhenDraggingIsOff() {
        // With dragging off, a 190 px move leaves the content where it was.
        pager.setDragAble(false);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 300, t);
        touch(MotionEvent.ACTION_MOVE, 200, 302, t + 400);
        touch(MotionEvent.ACTION_UP, 200, 302, t + 800);
        animate();
        assertEquals(0, content.getScrollX());
    }
}

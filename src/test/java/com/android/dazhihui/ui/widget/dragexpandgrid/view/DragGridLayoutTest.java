/*
 * Drives the editable function grid with synthetic touches. It covers dragging an item onto
 * another slot, which item is held, the last slot refusing drops, and removal through the delete
 * mark. DragGridLayout reports back through a CustomGroup whose callbacks append to calls, so each
 * test can assert the exact callback sequence. Touches go either to startDrag or to
 * forwardTouchEvent and land on the centre of a child of the inner GridView. Main-looper idling
 * lets the delayed drag start and the animations finish.
 */
package com.android.dazhihui.ui.widget.dragexpandgrid.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editable function grid: an item dragged onto another slot moves there; the delete mark removes it. */
@RunWith(RobolectricTestRunner.class)
public class DragGridLayoutTest {
    private DragGridLayout layout;
    private GridView grid;
    private final List<String> calls = new ArrayList<>();
    /**
     * Returned by isEditMode and changed only by setEditMode, which also logs the new mode.
     */
    private boolean editMode;

    @Before
    public void setUp() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new DragGridLayout(screen, new CustomGroup() {
            public boolean isEditMode() { return editMode; }
            public void setEditMode(boolean mode, int position) { editMode = mode; calls.add("edit " + mode); }
            public void onItemSwapped(int from, int to) { calls.add("swap " + from + ">" + to); }
            public void onItemRemoved(int position, FunctionItemInfo item) { calls.add("remove " + item.getFunname()); }
        });
        ArrayList<FunctionItemInfo> items = new ArrayList<>();
        for (String name : new String[]{"新股", "理财", "资讯", "行情", "更多"}) {
            FunctionItemInfo item = new FunctionItemInfo();
            item.setFunname(name);
            items.add(item);
        }
        // Five items: positions 0 to 4, with the last slot at index 4.
        layout.initData(items);
        screen.setContentView(layout);
        grid = (GridView) layout.getChildAt(0);
        // Measured 400 wide exactly and at most 800 high, then laid out and idled, so the GridView
        // has created its child views before the tests look them up.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, 400, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String names() {
        StringBuilder sb = new StringBuilder();
        for (FunctionItemInfo item : layout.getEditList()) {
            sb.append(item.getFunname()).append(' ');
        }
        return sb.toString().trim();
    }

    private MotionEvent event(int action, View item) {
        // Coordinates are the centre of the given child in the layout's space, computed from its
        // bounds at the time of the call.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f, 0);
    }

    @Test
    public void draggedItemMovesToTheSlotItIsDroppedOn() {
        View first = grid.getChildAt(0);
        layout.startDrag(0, event(MotionEvent.ACTION_DOWN, first));
        // 150 ms of looper time lets the delayed drag start run before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // the edited item shows its delete mark
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.delet_iv).getVisibility());
        layout.forwardTouchEvent(event(MotionEvent.ACTION_MOVE, first));
        // Moving the first item over position 2 shifts the two items in between left by one, and a
        // single swap callback reports 0 to 2.
        layout.forwardTouchEvent(event(MotionEvent.ACTION_MOVE, grid.getChildAt(2)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("理财 资讯 新股 行情 更多", names());
        assertEquals("[swap 0>2]", calls.toString());
        // The up event ends the drag, and the idle lets any settle animation run.
        layout.forwardTouchEvent(event(MotionEvent.ACTION_UP, grid.getChildAt(2)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heldItemIsTheOneThatIsDragged() {
        // No startDrag here: a plain down event through forwardTouchEvent alone starts the hold.
        layout.forwardTouchEvent(event(MotionEvent.ACTION_DOWN, grid.getChildAt(2)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The held item's cell goes invisible while the other cells stay visible.
        assertEquals(View.INVISIBLE, grid.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
    }

    @Test
    public void nothingIsSwappedOntoTheLastSlot() {
        View first = grid.getChildAt(0);
        layout.startDrag(0, event(MotionEvent.ACTION_DOWN, first));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        layout.forwardTouchEvent(event(MotionEvent.ACTION_MOVE, first));
        // Position 4 is the last slot, and a move onto it leaves the order unchanged. calls stays
        // empty, so neither onItemSwapped nor setEditMode was called back.
        layout.forwardTouchEvent(event(MotionEvent.ACTION_MOVE, grid.getChildAt(4)));
        assertEquals("新股 理财 资讯 行情 更多", names());
        assertEquals("[]", calls.toString());
    }

    @Test
    public void deleteMarkRemovesTheItem() {
        View second = grid.getChildAt(1);
        layout.startDrag(1, event(MotionEvent.ACTION_DOWN, second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // The drag image is removed first, and then the second cell's delete mark is clicked.
        layout.removeDragImage();
        grid.getChildAt(1).findViewById(R.id.delet_iv).performClick();
        // onItemRemoved fires at the click, before the list changes.
        assertEquals("[remove 理财]", calls.toString());
        // the item flies to the end and goes when the animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("新股 资讯 行情 更多", names());
        assertEquals("资讯", ((TextView) grid.getChildAt(1).findViewById(R.id.function_name)).getText().toString());
    }
}

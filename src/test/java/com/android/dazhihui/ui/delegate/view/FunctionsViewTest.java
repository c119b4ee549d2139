/*
 * Tests how FunctionsView pages its function items and reports taps. items() builds numbered
 * entries, and shown() places the view in an activity 480 px wide and sets the data. shown() then
 * idles the main looper and measures and lays out the view by hand, so grid cells exist for
 * findViewByPosition. grid() reaches a page's RecyclerView through the ViewFlow's child at that
 * page index. The 更多 entry is counted as one more item, so 10 items fill 8 plus 3, and 16 items
 * fill 8, 8 and 1.
 */
package com.android.dazhihui.ui.delegate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.flip.ViewFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The home function grid: pages of 8 with "更多" last; a tap hands the tapped item over. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsViewTest {

    private static ArrayList<FunctionItemInfo> items(int count) {
        ArrayList<FunctionItemInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            FunctionItemInfo item = new FunctionItemInfo();
            item.setFunname("功能" + i);
            // Ids run from 1000, so the item at index 1 carries funid 1001.
            item.setFunid(String.valueOf(1000 + i));
            item.setSgamer("-1");
            item.setImgurl("add_func");
            list.add(item);
        }
        return list;
    }

    private FunctionsView shown(ArrayList<FunctionItemInfo> data) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionsView view = new FunctionsView(screen);
        screen.setContentView(view, new ViewGroup.LayoutParams(480, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setData(data);
        // Lets anything that setData posted to the main looper run before the view is measured.
        ShadowLooper.idleMainLooper();
        // Exact width and unspecified height, so the view takes the height of its content. The
        // layout that follows gives the grid cells positions, which findViewByPosition needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 480, view.getMeasuredHeight());
        return view;
    }

    private static RecyclerView grid(FunctionsView view, int page) {
        ViewFlow flow = (ViewFlow) view.findViewById(R.id.xc_viewpage);
        return (RecyclerView) flow.getChildAt(page).findViewById(R.id.recyclerView);
    }

    @Test
    public void tenItemsMakeTwoPagesAndMoreTapsReportTheItem() {
        FunctionsView view = shown(items(10));
        final List<FunctionItemInfo> taps = new ArrayList<>();
        // Each tapped item is appended, so the taps can be checked in order.
        view.setItemClickListener(taps::add);
        assertEquals(2, ((ViewFlow) view.findViewById(R.id.xc_viewpage)).getPageCount());
        assertEquals(8, grid(view, 0).getAdapter().getItemCount());
        RecyclerView last = grid(view, 1);
        assertEquals(3, last.getAdapter().getItemCount());
        // On page 1, positions 0 and 1 hold items 8 and 9, and position 2 holds 更多.
        View more = last.getLayoutManager().findViewByPosition(2);
        assertEquals("更多", ((TextView) more.findViewById(R.id.tvFunction)).getText().toString());
        more.performClick();
        // Position 1 of the first page is the item at index 1, so the second tap reports funid
        // 1001.
        grid(view, 0).getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(taps.get(0).isMore());
        assertEquals("1001", taps.get(1).getFunid());
    }

    @Test
    public void sixteenItemsPutMoreOnAPageOfItsOwn() {
        FunctionsView view = shown(items(16));
        assertEquals(3, ((ViewFlow) view.findViewById(R.id.xc_viewpage)).getPageCount());
        // 16 items fill two pages of 8, so 更多 stands alone on the third page.
        assertEquals(1, grid(view, 2).getAdapter().getItemCount());
    }

    @Test
    public void theSameFewItemsSetAgainShowMoreOnce() {
        ArrayList<FunctionItemInfo> data = items(5);
        FunctionsView view = shown(data);
        // The same list is set a second time. It stays at 5 entries and the grid shows one 更多, so
        // 更多 is neither added to the caller's list nor added twice.
        view.setData(data);
        ShadowLooper.idleMainLooper();
        assertEquals(5, data.size());
        assertEquals(6, grid(view, 0).getAdapter().getItemCount());
    }

    @Test
    public void staticModeKeepsEveryItemOnOnePageWithoutMore() {
        FunctionsView view = new FunctionsView(Robolectric.buildActivity(Activity.class).setup().get());
        // Set before setData, so the data is laid out in static mode: one page holding all 10
        // items and no 更多.
        view.setStatic(true);
        view.setData(items(10));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewFlow) view.findViewById(R.id.xc_viewpage)).getPageCount());
        assertEquals(10, grid(view, 0).getAdapter().getItemCount());
    }

    @Test
    public void aSwipeToTheLeftSettlesOnTheNextPageAndMovesTheDot() {
        FunctionsView view = shown(items(10));
        ViewFlow flow = (ViewFlow) view.findViewById(R.id.xc_viewpage);
        long t = android.os.SystemClock.uptimeMillis();
        // The drag runs from x 400 to x 20, 380 px across a 480 px page, which is far enough to
        // settle on the next page.
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 50, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 300, 50, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_MOVE, 20, 50, 0));
        flow.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 20, 50, 0));
        assertEquals(1, flow.getSelectedItemPosition());
        // The dot indicator follows the selected page, also index 1.
        assertEquals(1, ((com.android.dazhihui.ui.widget.flip.CircleFlowIndicator) view.findViewById(R.id.xc_indic_viewpage)).getCurrent());
        // a swipe further right than the last page stays on it
        flow.snapToPage(5);
        assertEquals(1, flow.getSelectedItemPosition());
    }
}

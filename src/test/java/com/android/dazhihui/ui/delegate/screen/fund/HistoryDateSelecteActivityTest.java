/*
 * Exercises the date-range picker that the fund queries open. It is started with the current start
 * and end dates as yyyy-M-d extras and returns the chosen dates as result extras when the search
 * button is pressed. The tests cover picking a start date from the popup, refusing a range whose
 * start is after its end, and the swap button.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryDateSelecteActivityTest {

    /** Opened as the fund query opens it: the current range as yyyy-M-d extras. */
    private static HistoryDateSelecteActivity open(String start, String end) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDateSelecteActivity.class);
        intent.putExtra("parm_sDate", start);
        intent.putExtra("parm_eDate", end);
        return Robolectric.buildActivity(HistoryDateSelecteActivity.class, intent).setup().get();
    }

    @Test
    public void pickedRangeIsReturned() {
        HistoryDateSelecteActivity screen = open("2024-1-5", "2024-3-1");
        screen.findViewById(R.id.et_startDate).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The last child of the popup content is clicked as its confirm control. The picked start
        // date then shows zero-padded as yyyy-MM-dd, while the untouched end date keeps the
        // extra's yyyy-M-d form, as the result extras below show.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals("2024-01-05", ((EditText) screen.findViewById(R.id.et_startDate)).getText().toString());

        screen.findViewById(R.id.tv_search).performClick();
        assertTrue(screen.isFinishing());
        // The activity finishes with result code 1, not Activity.RESULT_OK, so a caller has to
        // match on 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("2024-01-05", result.getStringExtra("startdate"));
        assertEquals("2024-3-1", result.getStringExtra("enddate"));
    }

    @Test
    public void startAfterEndIsRefused() {
        HistoryDateSelecteActivity screen = open("2024-3-1", "2024-1-5");
        screen.findViewById(R.id.tv_search).performClick();
        // The refusal dialog is added through a fragment transaction, so the looper is idled
        // before the dialog is looked up by its empty tag.
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
        assertTrue(screen.getFragmentManager().findFragmentByTag("") instanceof com.android.dazhihui.ui.widget.BaseDialog);
    }

    @Test
    public void swapExchangesTheDates() {
        HistoryDateSelecteActivity screen = open("2024-3-1", "2024-1-5");
        // Swapping only exchanges the two texts; neither date is reformatted.
        screen.findViewById(R.id.img_change).performClick();
        assertEquals("2024-1-5", ((EditText) screen.findViewById(R.id.et_startDate)).getText().toString());
        assertEquals("2024-3-1", ((EditText) screen.findViewById(R.id.et_endDate)).getText().toString());
    }
}

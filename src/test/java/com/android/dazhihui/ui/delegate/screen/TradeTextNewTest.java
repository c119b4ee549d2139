/*
 * Builds TradeTextNew from an intent whose title and str extras carry the page title and body, and
 * checks that the body lands in the show view. It then sends the search key and expects
 * SearchStockScreen to be the next started activity. No login or server is involved, so there is
 * no set-up or tear-down.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A plain text page of the trade side; its search key opens the stock search. */
@RunWith(RobolectricTestRunner.class)
public class TradeTextNewTest {

    @Test
    public void showsTheTextAndSearchesOnTheSearchKey() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeTextNew.class);
        intent.putExtra("title", "风险揭示");
        intent.putExtra("str", "投资有风险，入市需谨慎。");
        TradeTextNew screen = Robolectric.buildActivity(TradeTextNew.class, intent).setup().get();
        assertEquals("投资有风险，入市需谨慎。", ((TextView) screen.findViewById(R.id.show)).getText().toString());

        // onKeyDown is called directly with a key-down event, so the test does not go through view
        // key dispatch.
        screen.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        assertEquals(SearchStockScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Robolectric tests for the per-stock note screen: each opens StockNotandumActivity for a stock,
 * writes through the save/edit button, then checks SelfSelectedStockManager, the array
 * DatabaseManager keeps under mNoteInfoKey_ plus the code, and what a fresh instance shows.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StockNotandumActivityTest {

    /**
     * Packs the name and code into a StockVo under the stockVo extra and runs setup(), so the
     * activity is created, started and resumed before its views are touched.
     */
    private static ActivityController<StockNotandumActivity> open(String code, String name) {
        Intent intent = new Intent(DzhApplication.getInstance(), StockNotandumActivity.class);
        intent.putExtra("stockVo", new StockVo(name, code, 1, false));
        return Robolectric.buildActivity(StockNotandumActivity.class, intent).setup();
    }

    /**
     * The text is set before the click, so the click saves that text.
     */
    private static void write(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_value)).setText(text);
        screen.findViewById(R.id.save_or_edit).performClick();
    }

    @Test
    public void savedNoteAddsTheStockToSelfStocksAndShowsOnReopening() {
        ActivityController<StockNotandumActivity> first = open("SH600000", "浦发银行");
        write(first.get(), "回调到10元再加仓");
        first.pause().stop().destroy();

        assertTrue(SelfSelectedStockManager.getInstance().containsSelfStock("SH600000"));
        // Slot 5 of the stored array holds the note text.
        assertEquals("回调到10元再加仓", DatabaseManager.getInstance().getStringArray("mNoteInfoKey_SH600000")[5]);

        // A new instance for the same code loads the saved note and starts in the edit state,
        // shown by the 编辑 label.
        StockNotandumActivity again = open("SH600000", "浦发银行").get();
        assertEquals("回调到10元再加仓", ((EditText) again.findViewById(R.id.et_value)).getText().toString());
        assertEquals("编辑", ((Button) again.findViewById(R.id.save_or_edit)).getText().toString());
    }

    @Test
    public void blankNoteIsDeletedAndTheScreenReopensForWriting() {
        ActivityController<StockNotandumActivity> first = open("SZ000001", "平安银行");
        write(first.get(), "第一条");
        first.pause().stop().destroy();

        StockNotandumActivity second = open("SZ000001", "平安银行").get();
        // The reopened screen starts in the edit state, so this click only unlocks the field and
        // the following write is the save.
        second.findViewById(R.id.save_or_edit).performClick(); // 编辑
        // Whitespace-only text counts as blank, so saving it deletes the stored entry.
        write(second, "   ");

        assertNull(DatabaseManager.getInstance().getStringArray("mNoteInfoKey_SZ000001"));
        StockNotandumActivity third = open("SZ000001", "平安银行").get();
        assertFalse("编辑".equals(((Button) third.findViewById(R.id.save_or_edit)).getText().toString()));
    }

    @Test
    public void savingWithoutAStockKeepsTheScreenOpen() {
        // Without a stockVo extra the screen has no code to store the note under.
        StockNotandumActivity screen = Robolectric.buildActivity(StockNotandumActivity.class,
                new Intent(DzhApplication.getInstance(), StockNotandumActivity.class)).setup().get();
        write(screen, "无代码");
        assertFalse(screen.isFinishing());
    }
}

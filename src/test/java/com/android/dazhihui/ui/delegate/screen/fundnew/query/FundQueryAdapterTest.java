package com.android.dazhihui.ui.delegate.screen.fundnew.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundMoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fund cards: name and code on top, four lines shown, the rest under the arrow with the detail popup. */
@RunWith(RobolectricTestRunner.class)
public class FundQueryAdapterTest {
    @Test
    public void cardsExpandAndShowTheirDetail() {
        FundMoreMenu host = Robolectric.buildActivity(FundMoreMenu.class).setup().get();
        TradeResult reply = TradeResult.parse(("21008=0\u000121000=1\u000121001=0\u00011090=161005\u00011091=富国天惠成长混合\u0001"
                + "1092=5000.00\u00011094=2.1530\u00011065=10765.00\u00011064=865.00\u00011115=80000222\u00011044=\u0001").getBytes());
        FundQueryAdapter adapter = new FundQueryAdapter(host);
        adapter.setColumns(new String[]{"名称", "代码", "份额", "净值", "市值", "盈亏", "基金公司", "确认份额"},
                new String[]{"1091", "1090", "1092", "1094", "1065", "1064", "1115", "1044"});
        adapter.setMode(4);
        adapter.appendResult(reply, 0);
        assertEquals(1, adapter.getItemCount());

        FundQueryAdapter.FundViewHolder card = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals("富国天惠成长混合", card.nameView.getText().toString());
        assertEquals("161005", card.codeView.getText().toString());
        assertEquals("份额", card.labelViews[0].getText().toString());
        assertEquals("5000.00", card.valueViews[0].getText().toString());
        assertEquals("--", card.valueViews[5].getText().toString());
        assertEquals(View.VISIBLE, card.arrowIcon.getVisibility());
        assertEquals(View.GONE, card.goneLayout.getVisibility());

        card.arrowIcon.performClick();
        assertEquals(View.VISIBLE, card.goneLayout.getVisibility());
        assertEquals(View.VISIBLE, card.contentFrame.getVisibility());
        card.contentFrame.findViewById(R.id.tv_detail).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TableLayout table = popup.getContentView().findViewById(R.id.auto_table);
        assertEquals(8, table.getChildCount());
        assertEquals("80000222", ((TextView) ((TableRow) table.getChildAt(6)).getChildAt(1)).getText().toString());

        card.arrowIcon.performClick();
        assertEquals(View.GONE, card.goneLayout.getVisibility());
    }

    @Test
    public void holdingsInModeOneAreOrderedByMarketValueLargestFirst() {
        FundMoreMenu host = Robolectric.buildActivity(FundMoreMenu.class).setup().get();
        FundQueryAdapter adapter = new FundQueryAdapter(host);
        adapter.setColumns(new String[]{"名称", "市值"}, new String[]{"1091", "1065"});
        adapter.setMode(1);
        adapter.appendResult(TradeResult.parse(("21008=0\u000121000=3\u000121001=0\u00011091=甲\u00011065=100.00\u0001"
                + "21001=1\u00011091=乙\u00011065=300.00\u000121001=2\u00011091=丙\u00011065=200.00\u0001").getBytes()), 0);
        FundQueryAdapter.FundViewHolder card = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(card, 0);
        assertEquals("乙", card.valueViews[0].getText().toString());
    }
}

/*
 * Feeds ShortThreadHomeView a list of events and inspects the first row of its marquee. Each row
 * pairs two events, shows a type label per type code and colours names by type. Only full pairs
 * make rows, the empty label hides when events exist and shows for an empty list, and tapping a
 * row starts ShortThreadListActivity. event builds a ShortThreadVo from the four fields the view
 * reads.
 */
package com.android.dazhihui.ui.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home short-thread strip: events two a row, coloured by kind; a row opens the day's list. */
@RunWith(RobolectricTestRunner.class)
public class ShortThreadHomeViewTest {

	private static ShortThreadVo event(String name, String time, int type, int vol) {
		ShortThreadVo vo = new ShortThreadVo();
		vo.name = name;
		vo.time = time;
		vo.type = type;
		vo.vol = vol;
		return vo;
	}

	@Test
	public void showsEventsInPairsAndARowOpensTheList() {
		MainScreen screen = MainScreens.open();
		ShortThreadHomeView strip = new ShortThreadHomeView(screen);
		List<ShortThreadVo> events = new ArrayList<ShortThreadVo>();
		// Types 1 and 2 fill the first row's two slots; the third event, of type 7, is left
		// without a partner.
		events.add(event("贵州茅台", "10:01", 1, 1200));
		events.add(event("万科A", "10:02", 2, 35000));
		events.add(event("中芯国际", "10:03", 7, 80));
		strip.setmShortThreadVos(events);
		View row = ((VerticalMarqueeLayout<?>) strip.findViewById(R.id.vmLayout)).getChildAt(0);
		assertEquals("贵州茅台", ((TextView) row.findViewById(R.id.short_thread_item_name_first)).getText().toString());
		// Type 1 is labelled "大笔买入" and type 2 "大笔卖出".
		assertEquals("大笔买入", ((TextView) row.findViewById(R.id.short_thread_item_type_first)).getText().toString());
		assertEquals("大笔卖出", ((TextView) row.findViewById(R.id.short_thread_item_type_second)).getText().toString());
		// The two names in the row are drawn in different colours according to their event types.
		assertEquals(0xFFE30000, ((TextView) row.findViewById(R.id.short_thread_item_name_first)).getCurrentTextColor());
		assertEquals(0xFF1CA049, ((TextView) row.findViewById(R.id.short_thread_item_name_second)).getCurrentTextColor());
		// a lone third event makes no pair
		assertEquals(1, ((VerticalMarqueeLayout<?>) strip.findViewById(R.id.vmLayout)).getChildCount());
		// The empty-list label is hidden while there are events.
		assertEquals(View.GONE, strip.findViewById(R.id.empty_tv).getVisibility());

		row.performClick();
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShortThreadListActivity.class.getName(), list.getComponent().getClassName());

		// Setting an empty list shows the empty label again.
		strip.setmShortThreadVos(new ArrayList<ShortThreadVo>());
		assertEquals(View.VISIBLE, strip.findViewById(R.id.empty_tv).getVisibility());
	}
}

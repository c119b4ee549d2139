/*
 * Opens MessageSystemDetailScreen with the intent extras a tapped list row supplies, then checks
 * that the title and time views show those extras, that the detail view is hidden when the body
 * extra is empty, and that clicking the header's back control finishes the activity.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageSystemDetailScreenTest {

	@Test
	public void showsTheMessageFromTheListAndHidesTheEmptyPart() {
		// the extras SystemMessageAdapter puts on a tapped row; this message has no body text
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageSystemDetailScreen.class);
		intent.putExtra("title", "系统消息");
		intent.putExtra("name", "系统维护通知");
		intent.putExtra("time", "2026-12-16 08:30");
		intent.putExtra("des", "");
		// setup() drives the activity through create, start and resume, so the views are filled
		// from the extras before the assertions read them.
		MessageSystemDetailScreen screen = Robolectric.buildActivity(MessageSystemDetailScreen.class, intent).setup().get();

		assertEquals("系统维护通知", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("2026-12-16 08:30", ((TextView) screen.findViewById(R.id.time_tv)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.detail_tv).getVisibility());

		DzhHeader header = screen.findViewById(R.id.dzhHeader);
		// The header child tagged 0 is used as its back control; performClick runs the listener
		// synchronously, so isFinishing is already true on the next line.
		header.findViewWithTag(0).performClick();
		assertTrue(screen.isFinishing());
	}
}

/*
 * Opens NewsXgfxDetailScreen with a DETAIL_JSON extra that names a JSON address served by
 * StubHttpServer, which is set as the proxy before the test and stopped after it. The test waits
 * for the list to reach seven rows. It then builds every row through the adapter and maps each
 * shown value to its label, so labels are checked by value and not by row order.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsXgfxDetailScreenTest {
	private StubHttpServer server;

	@Before
	public void startStub() throws Exception {
		server = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		server.start();
		server.useAsProxy();
	}

	@After
	public void stopStub() {
		server.stop();
	}

	@Test
	public void fetchesTheIssueDetailAndShowsLabelledRows() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsXgfxDetailScreen.class);
		intent.putExtra("DETAIL_JSON", "http://news.example/wap/news/xgfx/detail/300999.json");
		NewsXgfxDetailScreen screen = Robolectric.buildActivity(NewsXgfxDetailScreen.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.mList);

		// Rows come from an HTTP fetch, so the count is polled for up to ten seconds; seven is the
		// number of rows the stub's detail file gives.
		assertTrue(Stand.until(() -> list.getAdapter().getCount() == 7, 10000));
		// Keyed by value: if two rows had the same value, only the label of the later row would be
		// kept.
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row new, so rows can be read without
			// laying out the ListView.
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.put(((TextView) row.findViewById(R.id.value)).getText().toString(),
					((TextView) row.findViewById(R.id.keyName)).getText().toString());
		}
		assertEquals("股票名称", rows.get("示例科技"));
		assertEquals("发行价", rows.get("21.50"));
		assertEquals("上市日", rows.get("2026-12-29"));
		// a key the screen has no label for keeps its value under an empty label
		assertEquals("", rows.get("备注"));
	}
}

/*
 * Opens the main screen with a local HTTP stub as its proxy, builds a news module and taps its
 * "more" button. It checks that the started intent targets MoreNewsListScreen and carries the
 * module's name. It then starts that screen from the intent and waits up to 10 s until the title
 * shows the name and the content shows a headline.
 */
package com.android.dazhihui.ui.widget;

import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A home news module (HomeNewsItemView): its "more" opens the module's whole list (MoreNewsListScreen). */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsItemViewTest {
	private StubHttpServer http;

	@Before
	public void startHttp() throws Exception {
		http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		// The stub is started and made the proxy before the screen opens, so the list's request
		// below is answered from its default data directory.
		http.useAsProxy();
	}

	@After
	public void stopHttp() {
		http.stop();
	}

	@Test
	public void moreOpensTheModulesWholeNewsList() throws Exception {
		MainScreen screen = MainScreens.open();
		HomeNewsItemView module = new HomeNewsItemView(screen);
		// Both arguments are used as they stand; only the first is checked, as the "name" extra
		// and the list's title.
		module.setNews("要闻", "rdxw");
		module.setMoreUrl("http://news.example/wap/news/list/yw.json");
		module.findViewById(R.id.home_news_more_button).performClick();
		Intent more = shadowOf(screen).getNextStartedActivity();
		assertEquals(MoreNewsListScreen.class.getName(), more.getComponent().getClassName());
		assertEquals("要闻", more.getStringExtra("name"));

		// The list screen is built from the very intent the tap produced, so it gets the module's
		// extras.
		MoreNewsListScreen list = Robolectric.buildActivity(MoreNewsListScreen.class, more).setup().get();
		assertTrue(MainScreens.texts(list.findViewById(R.id.more_news_title)).contains("要闻"));
		// Each try lays the content out again before its texts are read, so rows added since the
		// last try are included.
		assertTrue(Stand.until(() -> {
			MainScreens.layout(list.findViewById(R.id.more_news_content));
			return MainScreens.texts(list.findViewById(R.id.more_news_content)).contains("央行开展逆回购操作");
		}, 10000));
	}
}

package com.android.dazhihui.ui.screen;

import android.content.res.Resources;

import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.http.StubHttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web pages the app opens in its browser screen (the stock screen's Level-2 and capital-distribution
 * services, a comment author, a self-stock article, the drawer's broker pages and feedback) are answered,
 * through the same proxy setting, with a page about what the address names.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenedPagesTest {

	@Test
	public void eachKindOfOpenedAddressIsAPageAboutItsSubject() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[][] pages = {
				{ServerUrls.LEVEL2_RMB_INDEX_URL, "Level-2"},
				{ServerUrls.ZLCM_URL, "主力筹码分布"},
				{"http://news.example/wap/user/1001.html", "价值投资者"},
				{"https://news.stockapp.example/wap/news/stock/SZ000002/n1002.html", "万科A关于董事会决议的公告"},
				{res.getString(R.string.BusinessOutletsUrl), "营业网点"},
				{res.getString(R.string.CompanyProfileUrl), "公司简介"},
				{res.getString(R.string.ImportantNoticeUrl), "重要告知"},
				{res.getString(R.string.CommonProblemUrl), "常见问题"},
				{res.getString(R.string.OnlineServiceUrl), "在线服务"},
				{"http://feedback.example/feedback.html", "意见反馈"}};
		StubHttpServer http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
		http.start();
		http.useAsProxy();
		try {
			for (String[] page : pages) {
				HttpURLConnection c = (HttpURLConnection) new URL(page[0]).openConnection();
				assertEquals(page[0], 200, c.getResponseCode());
				assertTrue(page[0], c.getContentType().startsWith("text/html"));
				try (InputStream in = c.getInputStream()) {
					assertTrue(page[0], new String(in.readAllBytes(), "UTF-8").contains("<title>" + page[1]));
				}
			}
		} finally {
			http.stop();
		}
	}
}

package com.android.dazhihui.ui.screen;

import android.content.res.Resources;

import com.android.dazhihui.R;
import com.android.dazhihui.network.ServerUrls;
import com.android.dazhihui.util.AppConfig;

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
 * services, a comment author, a self-stock article, the drawer's broker pages and feedback, the trade and 我的
 * menus' pages, help pages) are answered,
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
				{"http://feedback.example/feedback.html", "意见反馈"},
				// the trade menu's statement and mall, the 我的 grid's account opening, calculator and scan,
				// the repo, third-board and SMS-code help pages, the strategy agreement
				{res.getString(R.string.AccountStatementUrl), "对账单"},
				{"https://mall.broker.example/m/mall/index.html#!/main.html", "理财商城"},
				{res.getString(R.string.OpenAccountUrl), "股票开户"},
				{res.getString(R.string.OnlineCalculatorUrl), "在线计算"},
				{AppConfig.getShareUrl(), "下载应用"},
				{"http://buyback.example:8901/buyback/buyback.html", "报价回购"},
				{"http://notice.example/news/20200318/13.shtml", "新三板新股申购必读"},
				{" https://sms-help.example/sysstatic/sms-info", "收不到验证码"},
				{"https://203.0.113.10:9443/agreement.html", "策略交易服务协议"}};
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

/*
 * Checks how the short-thread page picks between its two web views by theme, how the theme query
 * parameter is written into page addresses, and what the view loads when a request fails. Each
 * test sets the theme on the shared AppConfig singleton, then reads what Robolectric's web view
 * shadows recorded as loaded. The loads go through ShortThreadWebview and MyWebView.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The short-thread page: one web view per theme, the one of the current theme shows the page. */
@RunWith(RobolectricTestRunner.class)
public class ShortThreadWebviewTest {
    private static final String URL = "http://news.example/wap/shortthread/index.html";

    /**
     * AppConfig is a process-wide singleton, so a theme left at WHITE would leak into later tests;
     * BLACK is restored after every test.
     */
    @After
    public void resetTheme() {
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
    }

    @Test
    public void pageLoadsInTheViewOfTheCurrentTheme() {
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        ShortThreadWebview view = new ShortThreadWebview(RuntimeEnvironment.getApplication());
        // The same view is loaded twice, once per theme, so the visibilities must swap on each
        // load rather than being fixed at construction.
        view.loadUrl(URL);
        assertEquals(View.GONE, view.getShow_wv().getVisibility());
        assertEquals(View.VISIBLE, view.getShow_wv2().getVisibility());
        assertEquals(URL, shadowOf(view.getShow_wv2()).getLastLoadedUrl());

        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
        view.loadUrl(URL);
        assertEquals(View.VISIBLE, view.getShow_wv().getVisibility());
        assertEquals(View.GONE, view.getShow_wv2().getVisibility());
        assertEquals(URL, shadowOf(view.getShow_wv()).getLastLoadedUrl());
    }

    @Test
    public void themeParamReplacesTheOneTheAddressHad() {
        // WHITE writes 1 and BLACK writes 0, and an existing themeStyleVs value is overwritten in
        // place instead of a second one being appended.
        assertEquals("http://a.example/p?x=1&themeStyleVs=1", MyWebView.addThemeParam("http://a.example/p?x=1&themeStyleVs=0", ThemeMode.WHITE, true));
        assertEquals("http://a.example/p?themeStyleVs=0", MyWebView.addThemeParam("http://a.example/p?themeStyleVs=1", ThemeMode.BLACK, true));
        // Even with false as the last argument, an address with no query still gains the
        // parameter, with "?" as its separator.
        assertEquals("http://a.example/p?themeStyleVs=0", MyWebView.addThemeParam("http://a.example/p", ThemeMode.BLACK, false));
    }

    @Test
    public void pageOfAScreenThatAsksForTheThemeCarriesIt() {
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        MyWebView web = new MyWebView(RuntimeEnvironment.getApplication());
        web.setAddThemeStyleVs(true);
        web.loadUrl(URL);
        // URL has no query, so the parameter follows a "?" rather than "&".
        assertEquals(URL + "?themeStyleVs=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageThatFailsIsBlanked() {
        ShortThreadWebview view = new ShortThreadWebview(RuntimeEnvironment.getApplication());
        MyWebView web = view.getShow_wv();
        // The request is for a sub-resource (isForMainFrame false), so the blanking applies even
        // when only part of the page fails.
        WebResourceRequest subResource = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(URL); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The error argument is null; the view's client must cope without an error description.
        shadowOf(web).getWebViewClient().onReceivedError(web, subResource, null);
        assertEquals("", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}

/*
 * Hosts MarketBrowserFragment in a bare FragmentActivity and checks three things: the URL first
 * loaded into its WebView, the background colour of its addTitle header under each theme, and a
 * reload after pause and resume. The theme is a global AppConfig setting, so each test instance
 * records it when constructed and restoreTheme puts it back afterwards. show builds the fragment's
 * arguments and adds it with commitNow, so its views can be read as soon as it returns.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A market web page (MarketBrowserFragment) in a plain fragment host. */
@RunWith(RobolectricTestRunner.class)
public class MarketBrowserFragmentTest {
    /**
     * JUnit creates a new instance for each test method, so this holds the theme as it was before
     * that test's own setThemeMode call.
     */
    private final ThemeMode before = AppConfig.getInstance().getThemeMode();

    @After
    public void restoreTheme() {
        AppConfig.getInstance().setThemeMode(before);
    }

    private static BrowserFragment show(ActivityController<FragmentActivity> host, int countId) {
        Bundle args = new Bundle();
        args.putString("nexturl", "http://news.example/market/hot.html");
        args.putString("names", "热门");
        args.putInt("BROWSER_COUNT_ID", countId);
        BrowserFragment page = MarketBrowserFragment.newInstance(args);
        // commitNow runs the transaction at once, so getView and getWebView already work when show
        // returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static int headerColor(BrowserFragment page) {
        // The header background is cast to ColorDrawable, so any other drawable fails the test
        // with a ClassCastException.
        return ((ColorDrawable) page.getView().findViewById(R.id.addTitle).getBackground()).getColor();
    }

    @Test
    public void page20111KeepsItsOwnHeaderColourAndReloadsOnAThemeChange() {
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        BrowserFragment page = show(host, 20111);
        WebView web = page.getWebView();
        assertEquals("http://news.example/market/hot.html", shadowOf(web).getLastLoadedUrl());
        int own = page.getResources().getColor(R.color.theme_black_head_bg_color);
        assertEquals(own, headerColor(page));

        // Between pause and resume the WebView is sent elsewhere and the theme is flipped; the
        // checks after resume show the page URL was loaded again while the header of
        // BROWSER_COUNT_ID 20111 kept its black-theme colour.
        host.pause();
        web.loadUrl("about:blank");
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        host.resume();
        assertEquals("http://news.example/market/hot.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(own, headerColor(page));
    }

    @Test
    public void otherPagesFollowTheTheme() {
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // With a count id of 0 the header follows the current theme, WHITE here.
        BrowserFragment page = show(host, 0);
        assertEquals(page.getResources().getColor(R.color.theme_white_head_bg_color), headerColor(page));
    }
}

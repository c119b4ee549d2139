/*
 * Checks that HomeNewsWebView loads its URL with a themeStyleVs parameter appended: 0 under the
 * black theme and 1 under the white one. A second refresh with an unchanged theme leaves the same
 * last loaded URL. The After method puts the shared AppConfig theme back to black for the tests
 * that follow.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's web block: its page is asked for in the app's current theme. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsWebViewTest {
    /**
     * The URL already has a query, so the theme parameter is joined with "&".
     */
    private static final String URL = "http://news.example/wap/home/block.html?id=3";

    @After
    public void resetTheme() {
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
    }

    @Test
    public void pageFollowsTheTheme() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HomeNewsWebView block = new HomeNewsWebView(screen);
        MyWebView web = (MyWebView) block.findViewById(R.id.homeNews_webview);
        // The URL is set before the theme, and the theme is applied only when refreshTheme runs.
        block.setWebUrl(URL);
        AppConfig.getInstance().setThemeMode(ThemeMode.BLACK);
        block.refreshTheme();
        // The web view's shadow records the last URL it was asked to load.
        assertEquals(URL + "&themeStyleVs=0", shadowOf(web).getLastLoadedUrl());
        // the same theme again only reloads the page
        block.refreshTheme();
        assertEquals(URL + "&themeStyleVs=0", shadowOf(web).getLastLoadedUrl());
        AppConfig.getInstance().setThemeMode(ThemeMode.WHITE);
        block.refreshTheme();
        assertEquals(URL + "&themeStyleVs=1", shadowOf(web).getLastLoadedUrl());
    }
}

/*
 * Robolectric tests of the "more functions" screen, run against a StubHttpServer started before
 * each test. Function categories come from the server or from a cache file the screen writes. In
 * edit mode, taps add or remove entries in the user's own list, which PreferenceStore keeps under
 * "USER_SELF_DATE". Outside edit mode, an H5 item opens BrowserActivity, and the back view
 * finishes the screen with result 222. The helpers lay out views before looking up grid cells and
 * wait until exactly two categories have arrived. buildLinkUrl is checked separately for the LX
 * and ZBZ parameters it appends.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.testing.MainScreens;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.http.StubHttpServer;

/** "更多": the server's function categories, and editing the user's own functions. */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionFragmentTest {
    /**
     * Replies from StubHttpServer.defaultDataDir() and is started and stopped around each test;
     * one test stops it early to prove the cache alone is enough.
     */
    private StubHttpServer http;

    @Before
    public void serve() throws Exception {
        http = new StubHttpServer(StubHttpServer.defaultDataDir(), 0);
        http.start();
        http.useAsProxy();
        // Each test starts with an empty own-function list, so sizes read through mine() count
        // only that test's taps.
        PreferenceStore.getInstance(DzhApplication.getInstance()).putList("USER_SELF_DATE", new ArrayList<FunctionItemInfo>());
    }

    @After
    public void stop() {
        http.stop();
    }

    /**
     * Reads back the list the screen persisted, so assertions check what was saved and not just
     * what the grid shows.
     */
    private static List<FunctionItemInfo> mine() {
        return PreferenceStore.getInstance(DzhApplication.getInstance()).getList("USER_SELF_DATE", FunctionItemInfo.class);
    }

    /**
     * findViewByPosition returns null for positions that are not laid out, so the whole root view
     * is laid out before a cell is looked up.
     */
    private static View cell(RecyclerView grid, int position) {
        MainScreens.layout(grid.getRootView());
        return grid.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Each child of more_function_LinearLayout is one category block holding its own grid; index
     * follows the order the blocks were added.
     */
    private static RecyclerView category(MoreFunctionFragment screen, int index) {
        LinearLayout categories = screen.findViewById(R.id.more_function_LinearLayout);
        return categories.getChildAt(index).findViewById(R.id.home_function_item_grid);
    }

    /**
     * The header's right-hand text is the TextView tagged Integer 3, while the back view is tag 0.
     * A null return means a caller's click throws.
     */
    private static View rightText(ViewGroup header) {
        for (int i = 0; i < header.getChildCount(); i++) {
            View child = header.getChildAt(i);
            if (child instanceof TextView && Integer.valueOf(3).equals(child.getTag())) {
                return child;
            }
        }
        return null;
    }

    private MoreFunctionFragment openWithCategories(ActivityController<MoreFunctionFragment> controller) throws Exception {
        MoreFunctionFragment screen = controller.setup().get();
        // the screen reads its cache and asks the server 200 ms after it opens
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        LinearLayout categories = screen.findViewById(R.id.more_function_LinearLayout);
        // The categories can still appear later, so Stand.until polls up to 5000 ms for exactly
        // two, the count the stub data yields.
        assertTrue(Stand.until(() -> categories.getChildCount() == 2, 5000));
        return screen;
    }

    @Test
    public void editAddsAndRemovesMyFunctionsAndKeepsThem() throws Exception {
        MoreFunctionFragment screen = openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
        LinearLayout categories = screen.findViewById(R.id.more_function_LinearLayout);
        assertEquals("交易", ((TextView) categories.getChildAt(0).findViewById(R.id.more_function_title)).getText().toString());
        assertEquals(2, category(screen, 1).getAdapter().getItemCount());

        View edit = rightText(screen.findViewById(R.id.function_more_header));
        assertEquals("编辑", ((TextView) edit).getText().toString());
        edit.performClick();
        assertEquals("完成", ((TextView) edit).getText().toString());

        // The first tap is category 1, item 1, and the second is category 0, item 1. The list
        // keeps tap order, so entry 0 is the first tap's funid 31004.
        cell(category(screen, 1), 1).performClick();
        cell(category(screen, 0), 1).performClick();
        assertEquals(2, mine().size());
        assertEquals("31004", mine().get(0).getFunid());
        RecyclerView myGrid = screen.findViewById(R.id.myDataRecyclerView);
        assertEquals(2, myGrid.getAdapter().getItemCount());

        // a tap on one of my functions in edit mode takes it out
        cell(myGrid, 0).performClick();
        // The removal is checked only after the main looper drains, since the list update is not
        // done by the click alone.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, mine().size());
        assertEquals("新股日历", mine().get(0).getFunname());
    }

    @Test
    public void outsideEditModeAnH5FunctionOpensItsPageAndBackAnswers222() throws Exception {
        MoreFunctionFragment screen = openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
        // Outside edit mode, a tap on category 1, position 0 starts the browser instead of
        // editing. Its linkurl becomes the "nexturl" extra and its name becomes "names".
        cell(category(screen, 1), 0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.example/wap/news/list/yw.json", opened.getStringExtra("nexturl"));
        assertEquals("要闻", opened.getStringExtra("names"));

        // The tag-0 view in the header acts as back: it sets result 222 and finishes the activity.
        screen.findViewById(R.id.function_more_header).findViewWithTag(0).performClick();
        assertEquals(222, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondOpenShowsTheCachedCategoriesWithoutTheServer() throws Exception {
        openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
        // With the server stopped, the second open can only fill its categories from the cache the
        // first open saved.
        http.stop();
        MoreFunctionFragment again = openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
        assertEquals(2, category(again, 0).getAdapter().getItemCount());
    }

    @Test
    public void aHomeDefaultFunctionCannotBeTakenOut() throws Exception {
        // A home-default cache under key "1" lists funid 31003. In edit mode that item is shown
        // with a mark that cannot be checked.
        java.util.LinkedHashMap<String, String> home = new java.util.LinkedHashMap<>();
        home.put("1", "{\"columnMap\":[{\"funname\":\"要闻\",\"funid\":\"31003\",\"compversion\":\"1\",\"sgamer\":\"-1\","
                + "\"imgurl\":\"icon\",\"linkurl\":\"http://news.example/wap/news/list/yw.json\",\"linktype\":\"BS\"}]}");
        com.android.dazhihui.util.CacheFileUtils.saveCache(DzhApplication.getInstance(), "/defaultFunctionDate.txt", home);
        try {
            MoreFunctionFragment screen = openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
            rightText(screen.findViewById(R.id.function_more_header)).performClick();
            View defaultCell = cell(category(screen, 1), 0);
            com.android.dazhihui.ui.widget.CheckImageView mark = defaultCell.findViewById(R.id.image);
            assertEquals(false, mark.getCanCheck());
            // Tapping the default item adds nothing, while tapping 31004 adds it, so the list ends
            // with one entry.
            defaultCell.performClick();
            cell(category(screen, 1), 1).performClick();
            assertEquals(1, mine().size());
            assertEquals("31004", mine().get(0).getFunid());
        } finally {
            // The file is deleted in finally so later tests do not inherit a home default.
            new java.io.File(DzhApplication.getInstance().getFilesDir(), "/defaultFunctionDate.txt").delete();
        }
    }

    @Test
    public void aCachedCategoryTheServerDroppedLeavesAndEditModeStillOpens() throws Exception {
        String item = "{\"funname\":\"要闻\",\"funid\":\"31003\",\"compversion\":\"1\",\"sgamer\":\"-1\","
                + "\"imgurl\":\"icon\",\"linkurl\":\"http://news.example/wap/news/list/yw.json\",\"linktype\":\"BS\"}";
        java.util.LinkedHashMap<String, String> cached = new java.util.LinkedHashMap<>();
        // The cache holds three categories while the server returns two. openWithCategories waits
        // for exactly two, so the extra cached category must go, and edit mode must still switch
        // its label afterwards.
        cached.put("0", "{\"甲\":[" + item + "],\"乙\":[" + item + "],\"丙\":[" + item + "]}");
        com.android.dazhihui.util.CacheFileUtils.saveCache(DzhApplication.getInstance(), "/moreFunctionDate.txt", cached);
        MoreFunctionFragment screen = openWithCategories(Robolectric.buildActivity(MoreFunctionFragment.class));
        View edit = rightText(screen.findViewById(R.id.function_more_header));
        edit.performClick();
        assertEquals("完成", ((TextView) edit).getText().toString());
    }

    @Test
    public void linkParametersCarryTheFirstSavedAccountInBase64() {
        // savedAccounts is static shared state, so it is saved here and restored in finally.
        String[][] saved = com.android.dazhihui.data.cache.TradeSettings.savedAccounts;
        try {
            com.android.dazhihui.data.cache.TradeSettings.savedAccounts = null;
            // With no saved accounts, ZBZ is present but empty, and LX carries the same encoded
            // value in both calls; %3D is a URL-encoded '='.
            assertEquals("http://x.example/a?b=1&LX=MQ%3D%3D&ZBZ=", MoreFunctionFragment.buildLinkUrl("http://x.example/a?b=1"));
            com.android.dazhihui.data.cache.TradeSettings.savedAccounts = new String[][]{{"0", "1", "12345678"}};
            // With one saved account, ZBZ carries a Base64 value that is then URL-encoded.
            assertEquals("http://x.example/a?b=1&LX=MQ%3D%3D&ZBZ=MTIzNDU2Nzg%3D", MoreFunctionFragment.buildLinkUrl("http://x.example/a?b=1"));
            // An empty link stays empty and gets no parameters appended.
            assertEquals("", MoreFunctionFragment.buildLinkUrl(""));
        } finally {
            com.android.dazhihui.data.cache.TradeSettings.savedAccounts = saved;
        }
    }
}

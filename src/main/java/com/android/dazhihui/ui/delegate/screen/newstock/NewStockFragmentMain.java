package com.android.dazhihui.ui.delegate.screen.newstock;

/** The new-stock menu (trade menu 1102): the page it shows first when it opens next. */
public class NewStockFragmentMain {
    private static int defaultPage;

    public static void setDefaultPage(int page) {
        defaultPage = page;
    }

    public static int getDefaultPage() {
        return defaultPage;
    }
}

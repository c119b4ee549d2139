package com.android.dazhihui.ui.screen.stock;

import android.content.Context;

import com.android.dazhihui.util.StockNavigator;

/**
 * Opens a news item's page in the browser screen, titled with the news title.
 */
public class NewsDetailInfo {

    /** Opens the page at url; the id, column, source and sharing arguments are not shown. */
    public static void startNewsDetail(Context context, String url, String id, String title, String column,
                                       String origins, String stockName, String stockCode) {
        StockNavigator.openUrl(url, context, title, null);
    }

    /** As startNewsDetail, for a news item that names its type and how it may be shared. */
    public static void open(Context context, String url, String id, String title, String type,
                            String origins, String stockName, String stockCode, String advTypeShare) {
        startNewsDetail(context, url, id, title, type, origins, stockName, stockCode);
    }
}

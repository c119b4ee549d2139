package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of a stock search: the items in list order; firstNumFound of them came from the quote
 * server, numFound more from the search service (JSON: numFound, query, docs).
 */
public class SearchStockVo {
    public int firstNumFound;
    public int numFound;
    public String query;
    public List<SearchItem> docs = new ArrayList<>();

    /** Empties the list in place (the screen's adapter holds the same list). */
    public void cleanList() {
        docs.clear();
        firstNumFound = 0;
        numFound = 0;
    }

    /** One hit: the code with market prefix (ucode) and without (code), its name and market tag. */
    public static class SearchItem {
        public String ucode;
        public String code;
        public String name;
        public String tag;
        public String url;
        public boolean isMineStock;
        /** The stock can be bought on margin. */
        public boolean isLong;
        /** The hit came from the search service and opens its url. */
        public boolean isHttpItem;
    }
}

package com.android.dazhihui.ui.delegate.screen.fundnew.history;

/** What the search view reports: a row of its list tapped, or a search asked for the key typed. */
public interface SearchClickListener {
    void onItemClick(String name, String code, String type);

    void onSearch(String key);
}

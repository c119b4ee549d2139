package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The fund menus' 更多 tab: the menu names that did not fit the four tabs ("moremenu"), numbered
 * as the trade menus number their rows.
 */
public class FundMoreFragment extends DelegateBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> rows = new ArrayList<>();
        ArrayList<String> names = getArguments() == null ? null : getArguments().getStringArrayList("moremenu");
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                rows.add((i + 1) + "." + names.get(i));
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return list;
    }
}

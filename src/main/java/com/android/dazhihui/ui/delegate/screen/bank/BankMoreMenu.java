/*
 * Lists the bank transfer screen's further functions from a string array and opens a screen for
 * the tapped row. Each row is matched by its text against two known labels, not by its position,
 * so the array's order can change without breaking which screen opens.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * The 更多 page of the bank transfer screen: the bank's further functions (R.array.BankMoreMenu),
 * the bank balance inquiry and the fund merge.
 */
public class BankMoreMenu extends DelegateBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        // Final so the click listener can read the labels by position; the same array feeds the
        // adapter, so the positions line up.
        final String[] items = getResources().getStringArray(R.array.BankMoreMenu);
        ListView listView = (ListView) rootView.findViewById(R.id.lv);
        listView.setAdapter(new StringListAdapter(getActivity(), items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items[position].equals(getString(R.string.BankMoreMenu_YHYE))) {
                    startActivity(BalanceInquire.class);
                } else if (items[position].equals(getString(R.string.BankMoreMenu_ZJGJ))) {
                    startActivity(BankCapitalMerge.class);
                }
            }
        });
        return rootView;
    }
}

/*
 * One list row, 新股申购查询, opens NewStockFragmentActivity with mark_type 5. That host shows a single
 * subscriptions-made tab and uses the row's text as its title.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/** The new-stock tab 其他: the new-stock query host (NewStockFragmentActivity, mark_type 5). */
public class NewStockOtherMenu extends DelegateBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The array is final so the click listener can read the tapped row's text as the title.
        final String[] items = {"新股申购查询"};
        ListView list = new ListView(getActivity());
        list.setAdapter(new StringListAdapter(getActivity(), items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewStockFragmentActivity.class);
                // mark_type 5 makes the host show only the NewStockMenu_RGXX tab, with no id_Mark
                // category.
                intent.putExtra("mark_type", 5);
                intent.putExtra("name_Mark", items[position]);
                startActivity(intent);
            }
        });
        return list;
    }
}

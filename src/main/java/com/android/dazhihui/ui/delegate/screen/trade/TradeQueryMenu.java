/*
 * Inflates a list layout and fills it from the R.array.TradeQueryMenu strings. A tap opens
 * TradeTabFragmentActivity, and the tapped row's text, passed as name_Mark, is the only thing that
 * tells it which query menu to show.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * The query tab of the stock trade screen: 当日查询 and 历史查询, each opening the query tabs
 * (TradeTabFragmentActivity) of that menu, named by "name_Mark".
 */
public class TradeQueryMenu extends DelegateBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        // Final so the click listener can index it by position; a row's position and the array
        // index line up because the same array feeds the adapter.
        final String[] menuItems = getResources().getStringArray(R.array.TradeQueryMenu);
        ListView listView = (ListView) rootView.findViewById(R.id.lv);
        listView.setAdapter(new StringListAdapter(getActivity(), menuItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", menuItems[position]);
                startActivity(TradeTabFragmentActivity.class, bundle);
            }
        });
        return rootView;
    }
}

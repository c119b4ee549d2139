/*
 * Builds a two-row list in code, without a layout. A tap opens ThreeTradeTabFragmentActivity,
 * passing the row's text as its title and a mark_type taken from the row's position.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.screen.BaseFragment;

/** The new-share purchase screen's query tab: 询价结果 and 中签查询, each opening its query tabs. */
public class ThreeTradeQueryMenu extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] names = {getString(R.string.ThreeTradeMenu_XJJG), getString(R.string.ThreeTradeMenu_ZQCX)};
        ListView list = new ListView(getActivity());
        list.setAdapter(new StringListAdapter(getActivity(), names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mark_type follows the order of names: 询价结果 at position 0 sends 0x1005 and 中签查询
                // at position 1 sends 0x1006, so reordering the array changes which query each row
                // opens.
                startActivity(new Intent(getActivity(), ThreeTradeTabFragmentActivity.class)
                        .putExtra("name_Mark", names[position]).putExtra("mark_type", 0x1005 + position));
            }
        });
        return list;
    }
}

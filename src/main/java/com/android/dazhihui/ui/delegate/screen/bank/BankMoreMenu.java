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

/** The transfer screen's 更多 page: the other bank functions, the bank balance and the fund merge. */
public class BankMoreMenu extends DelegateBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String[] items = {getString(R.string.balanceinquiry), "资金归集"};
        ListView list = new ListView(getActivity());
        list.setAdapter(new StringListAdapter(getActivity(), items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(position == 0 ? BalanceInquire.class : BankCapitalMerge.class);
            }
        });
        return list;
    }
}

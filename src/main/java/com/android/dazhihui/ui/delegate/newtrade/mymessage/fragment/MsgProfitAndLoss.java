/*
 * Profit-and-loss tab of the message screen: it inflates its layout, keeps the root view and finds
 * the list view in it. Its data and listener setup steps have empty bodies.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 盈亏推送
 */

public class MsgProfitAndLoss extends DelegateBaseFragment {
    private View rootView;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.msg_profit_andloss,container,false);

        initViews();
        initData();
        initListeners();
        return rootView;
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    private void initData() {

    }


    private void initListeners() {

    }

}

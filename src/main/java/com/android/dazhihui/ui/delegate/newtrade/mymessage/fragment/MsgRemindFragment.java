/*
 * Account-reminder tab of the message screen: it inflates its layout without attaching it and
 * returns the root view, after running view, data and listener setup helpers whose bodies are
 * empty.
 */
package com.android.dazhihui.ui.delegate.newtrade.mymessage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 账户提醒
 */

public class MsgRemindFragment extends DelegateBaseFragment {
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.msg_remind_fragment,container,false);

        initViews();
        initData();
        initListeners();
        return rootView;
    }

    private void initViews() {

    }

    private void initData() {

    }


    private void initListeners() {

    }
}

/*
 * Shows a diagnosis report page made of a header and an expandable list. The header is set up with
 * this fragment as both its title provider and its click listener, and a header child tagged 0
 * closes the hosting activity. initData is empty, so no adapter is attached to the list here.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class ClinicReportFragment extends DelegateBaseFragment implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private View rootView;
    private DzhHeader header;
    private ExpandableListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.clinic_report_fragment, container, false);
        initViews();
        initData();
        bindHeader();
        return rootView;
    }

    private void initViews() {
        header = (DzhHeader) rootView.findViewById(R.id.main_header);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
    }


    private void initData() {

    }

    private void bindHeader() {
        // Passing this makes DzhHeader call createTitleObj for its title settings.
        header.setup(getActivity(), this);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag must be an Integer, or the cast throws; clicks with other tags are consumed
        // without any action because true is returned.
        int id = (Integer) view.getTag();
        if (id == 0) {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Style and title are read by DzhHeader; setting the listener routes header child clicks
        // back to OnChildClick.
        config.style = 16424;
        config.title = "\u8bca\u65ad\u62a5\u544a";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {

    }
}

/*
 * Stand-in for the Tencent AV SDK (com.tencent.avsdk), which no registry serves: the SDK's list of
 * live video rooms, shown as a page of the news tabs. It carries no rooms; argument "need_title"
 * (false inside the news tabs) says whether the page shows its own title.
 */
package com.tencent.avsdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HotVideoListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        boolean needTitle = getArguments() == null || getArguments().getBoolean("need_title", true);
        view.setText(needTitle ? "视吧\n暂无直播" : "暂无直播");
        return view;
    }
}

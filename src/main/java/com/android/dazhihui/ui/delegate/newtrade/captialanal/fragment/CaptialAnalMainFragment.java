package com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.MyCaptialTrendView;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.MyCaptialZctjView;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 资金分析: two pages, the asset trend (0) and the asset flow (1); back on page 1 returns to page 0
 * (AccountDiagnosisMainScreen).
 */
public class CaptialAnalMainFragment extends DelegateBaseFragment {
    public int pageIndex;
    private View[] pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        pages = new View[]{new MyCaptialTrendView(getActivity()), new MyCaptialZctjView(getActivity())};
        for (View page : pages) {
            root.addView(page);
        }
        switchPage(pageIndex);
        return root;
    }

    public void switchPage(int index) {
        pageIndex = index;
        for (int i = 0; pages != null && i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }
}

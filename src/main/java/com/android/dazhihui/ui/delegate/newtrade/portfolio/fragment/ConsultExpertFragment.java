/*
 * Web tab that inflates a header and a MyWebView, sets up the header with this fragment as title
 * provider and click listener, and loads the advisor index page with TradeManager's app sign as a
 * query parameter. The header child tagged 0 works as a back button: it first steps back through
 * the web history and closes the activity only when there is no history left.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebView;

public class ConsultExpertFragment extends DelegateBaseFragment implements DzhHeader.ChildClickListener,DzhHeader.HeaderListener {

    private View rootView;
    private DzhHeader header;
    private MyWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.consult_expert_fragment, container, false);
        initViews();
        initData();
        loadPage();
        return rootView;
    }

    private void initViews() {
        header = (DzhHeader) rootView.findViewById(R.id.main_header);
        webView = (MyWebView) rootView.findViewById(R.id.myWeb);
    }


    private void initData() {

    }

    private void loadPage() {
        header.setup(getActivity(), this);
        // The app sign is read each time the view is created, so a recreated view uses the current
        // value.
        String url = "http://advisor.example:8412/index?appSign=" + TradeManager.getAppSign();
        webView.loadUrl(url);
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag must be an Integer, or the cast throws; any other id is consumed with no action.
        int id = (Integer) view.getTag();
        if (id == 0) {
            // Back navigation stays inside the web view while it has history; only then is the
            // host activity finished.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // DzhHeader reads this style and title; the listener sends header child clicks to
        // OnChildClick.
        config.style = 16424;
        config.title = "\u6295\u987e\u4e13\u5bb6";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {

    }
}

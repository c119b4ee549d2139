/*
 * Shows the "more" view of a market list: it reads a MarketVo and an optional board code and name
 * from the fragment's bundle, then hosts a MarketBaseFragment made by MarketManager inside a child
 * container. setupViews finds or creates that child by tag, then wires a DzhHeader and a
 * TitleIndicator around it. The indicator lists the child markets MarketManager returns for the
 * market's name. Picking a tab updates both the MarketVo's current child and the child fragment.
 * Resume, the header's refresh button and theme changes are passed on to the child fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TitleIndicator;

import java.util.ArrayList;

/**
 * 市场列表的查看更多界面
 * */
public class MarketListScreenMoreFragment extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private DzhHeader header;
	/**
	 * Market shown here; its current child sets which indicator tab is selected first.
	 */
	private MarketVo marketVoTab;
	private TitleIndicator indicator;
	private int indicatorIndex = 0;
	private MarketBaseFragment mBaseFragment;

	/**
	 * When the code is non-empty and the market is named 成分股资金, the indicator shows four tabs and
	 * the header title becomes the board name.
	 */
	private String bkStockCode, bkStockName;
	private boolean isThreeTrade;// 如果从三板界面进入，就不显示指示器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_tablelayout_container_fragment,
                container, false);
        setupViews(view);
        return view;
    }
    
    public void setupViews(View view) {
        Bundle bundle = getBundle();
        // Arguments are read only while marketVoTab is unset, so a second setupViews call keeps
        // the first values.
        if(bundle != null && marketVoTab == null){
            marketVoTab = (MarketVo) bundle.getParcelable("market_vo");
            bkStockCode = bundle.getString("bkStockCode", "");
            bkStockName = bundle.getString("bkStockName", "");
            isThreeTrade = bundle.getBoolean("isThreeTrade");
        }
        
        // Without a market nothing is attached; header and indicator stay null, and the null
        // checks in changeLookFace skip them.
        if(marketVoTab == null){
            return;
        }
        indicatorIndex = this.marketVoTab.getCurrentChild();
        // Looking up the tag first means a child restored by the fragment manager is reused
        // instead of a second one being added.
        mBaseFragment = (MarketBaseFragment) getChildFragmentManager().findFragmentByTag("MarketBaseFragment");
        if (mBaseFragment == null) {
            mBaseFragment = MarketManager.get().createFragment(bundle, marketVoTab);
            getChildFragmentManager().beginTransaction().add(R.id.fragment_container, mBaseFragment,
                    "MarketBaseFragment").commit();
        }
        header = (DzhHeader) view.findViewById(R.id.tablelayout_title);
        // Header clicks arrive in OnChildClick.
        header.setOnHeaderButtonClickListener(this);
        header.setup(getActivity(), this);
        
        mBaseFragment.getTitle(header);

        indicator = (TitleIndicator) view.findViewById(R.id.title_indicator);
        // Five tabs fit on screen by default.
        indicator.setTabDisplayNumber(5);
        if (!TextUtils.isEmpty(bkStockCode) && "成分股资金".equals(marketVoTab.getName())) {
            indicator.setTabDisplayNumber(4);
        }
        MarketManager marketManager = MarketManager.get();

        // The indicator appears only for a menu market with more than one child; with a single
        // child it is hidden like any other market.
        if (marketVoTab != null && marketVoTab.isMenu()
                && marketManager.getChildList(marketVoTab.getName()) != null
                && marketManager.getChildList(marketVoTab.getName()).size() > 1) {// 只有size>1才展示TitleIndicator
            if (isThreeTrade) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
                ArrayList<String> titles = new ArrayList<String>();
                for (MarketVo childlist : marketManager.getChildList(marketVoTab.getName())) {
                    titles.add(childlist.getName());
                }
                // Clamps a stale index: with three titles and a saved child of 5, the first tab is
                // selected.
                if(indicatorIndex >= titles.size()){
                    indicatorIndex = 0;
                }
                indicator.setTitles(titles, indicatorIndex);
                indicator.setOnTabReselectedListener(new TitleIndicator.OnTabReselectedListener() {
                    @Override
                    public void onTabReselected(int position) {
                        // Storing the position on the MarketVo lets a later setupViews start from
                        // this tab, since it reads getCurrentChild.
                        marketVoTab.setCurrentChild(position);
                        mBaseFragment.switchChild(position);
                    }
                });
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
        
        // Applies the current theme to the views just built.
        changeLookFace(mLookFace);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBaseFragment != null) {
            mBaseFragment.refresh();
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // The tag holds the button id: 0 finishes the activity, 2 refreshes the child, 3 opens
        // stock search, and any other id is ignored; the click is always reported as handled.
        int id = (Integer) view.getTag();
        switch (id) {
        // 返回
            case 0:
                getActivity().finish();
                break;
            case 2:
                mBaseFragment.refresh();
                break;
            case 3:
                Intent intent = new Intent(getActivity(), SearchStockScreen.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }
    
    @Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
	    MarketManager marketManager = MarketManager.get();

        if (marketVoTab != null && marketVoTab.isMenu()
                && marketManager.getChildList(marketVoTab.getName()) != null
                && marketManager.getChildList(marketVoTab.getName()).size() > 1) {
            // Both branches use the same style and refresh icon; only the title differs.
            titleConfig.style = 10280;
            titleConfig.refreshImage = context.getResources().getDrawable(R.drawable.icon_refresh);
            titleConfig.title = marketVoTab.getName();
            if (!TextUtils.isEmpty(bkStockCode) && "成分股资金".equals(marketVoTab.getName())) {
                titleConfig.title = bkStockName;
            }
        }else{
            titleConfig.style = 10280;
            titleConfig.refreshImage = context.getResources().getDrawable(
                    R.drawable.icon_refresh);
            if(marketVoTab != null){
                String title = marketVoTab.getName();
                // Three specific market ids get fixed option titles in place of the market's name.
                if(marketVoTab.getId() == 20296 ){
                    title = "上证期权";
                }else if(marketVoTab.getId() == 20314 ){
                    title = "深证期权";
                }else if(marketVoTab.getId() == 18003 || marketVoTab.getId() == 20297 ){
                    title = "股指期权";
                }
                titleConfig.title = title;
            }
            // Falls back to 市场列表 when there is no market or its name is empty.
            if(TextUtils.isEmpty(titleConfig.title)){
                titleConfig.title = "市场列表";
            }
        }
	
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	public void show() {
		super.show();
		// Reapplies the app-wide theme each time the view is shown, so a theme change made while
		// it was hidden is picked up.
		changeLookFace(AppConfig.getInstance().getThemeMode());
	}
	
	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (indicator != null) {
			indicator.changeLookFace();
		}
		if (header != null) {
			header.changeLookFace();
		}
		if(mBaseFragment != null){
	        mBaseFragment.changeLookFace(mode);
	    }
	}
}

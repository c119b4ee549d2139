/*
 * Hosts the main market page, where a DzhHeader with the tabs 股票 and 新三板 switches between child
 * fragments tagged by tab index. Tab 0 is added in onActivityCreated. Other tabs are created on
 * their first check in onTabChecked and are only shown or hidden after that. setSubFragmentIndex
 * may be called before the child manager exists. The one-argument form then parks a plate type
 * that onActivityCreated passes to the new stock fragment as arguments, and the two-argument form
 * stores a tab and sub-index that are applied when that tab is checked. show, beforeHidden and
 * changeLookFace are relayed to the current tab's fragment.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketThreeBanFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketXinSanBanFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.Arrays;

// 行情主界面
public class MarketMainFragment extends BaseFragment implements DzhHeader.CheckedChangeListener,
        DzhHeader.ChildClickListener,DzhHeader.HeaderListener{
    /**
     * The array position of each name is the checkedId and the index used in the tab's tag.
     */
    private static final String[] TAB_NAMES = { "股票", "新三板" };

    /**
     * Last checked tab, also set ahead of time by setSubFragmentIndex(int, int) to the tab that
     * should receive subIndex.
     */
    private int currentTab;
    /**
     * Pending second-level index, -1 when none; cleared once it is delivered.
     */
    private int subIndex = -1;
    /**
     * Null until onActivityCreated; setSubFragmentIndex treats null as meaning the child fragments
     * do not exist yet.
     */
    FragmentManager fragmentManager = null;
    private DzhHeader header;
    
    // 子fragment管理器创建前收到的板块类型
    private int plateType = -1;
    /**
     * True while plateType still has to be passed to the stock fragment.
     */
    private boolean pendingPlate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates through the MarketPageIndicator theme so the layout's views take that style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator);
        inflater = inflater.cloneInContext(wrapper);
        View view = inflater.inflate(R.layout.market_main_layout, container, false);
        header = (DzhHeader) view.findViewById(R.id.main_header);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as currentTab and
        // subIndex survive.
        setRetainInstance(true);
        header.setTabNames(Arrays.asList(TAB_NAMES));

        header.setup(getActivity(), this);
        fragmentManager = getChildFragmentManager();
        // A tab 0 fragment that already exists is kept, to avoid a duplicate; any parked plate
        // type then stays unused.
        if (fragmentManager.findFragmentByTag(getTabTag(0)) != null) return;
        Fragment fragment = createFragment(0);
        // Example: setSubFragmentIndex(2455) before this point leaves plateType 1, so the stock
        // fragment gets plateOrHS true and plateOrHSType 1, and the park is cleared.
        if(pendingPlate && fragment instanceof MarketStockFragment){
        	pendingPlate = false;
        	Bundle args = new Bundle();
        	args.putBoolean("plateOrHS", true);
        	args.putInt("plateOrHSType", plateType);
        	fragment.setArguments(args);
        	plateType = -1;
        }
        fragmentManager.beginTransaction()
                .add(R.id.fragmentContent, fragment, getTabTag(0)).commit();
    }
    
    @Override
    public void show() {
        super.show();
        if(header != null){
            header.refresh();
            // Uses the header's current position to pick the tab.
            Fragment fragment=fragmentManager.findFragmentByTag(getTabTag(header.getCurrentPostion()));
            if(fragment!=null)
            {
                ((BaseFragment)fragment).show();
            }
        }
    }
    
    @Override
    public void beforeHidden(){
    	
    	super.beforeHidden();
        if(header != null){
        	int index=header.getCurrentPostion();
        	
            Fragment fragment=fragmentManager.findFragmentByTag(getTabTag(index));
            if(fragment!=null)
            {
                ((BaseFragment)fragment).beforeHidden();
            }
        }
    }
    
    @Override
    public void changeLookFace(ThemeMode mode) {
        if(header != null){
            header.refresh();
            // Skips a fragment that is not yet added, so a theme change cannot reach a child that
            // is still attaching.
            Fragment fragment=fragmentManager.findFragmentByTag(getTabTag(currentTab));
            if(fragment!=null&&fragment instanceof BaseFragment&&fragment.isAdded())
            {
                ((BaseFragment)fragment).changeLookFace(mode);
            }
        }
        
    }
    
    /**
     * Any index other than 0 or 1 yields null.
     */
    private Fragment createFragment(int tabIndex) {
        Fragment mfragment = null;
        switch (tabIndex) {
            case 0:// 股票
                mfragment = new MarketStockFragment();
                break;
            case 1:
                // An AppConfig flag chooses which 新三板 fragment is used.
                if(AppConfig.useXinSanBanFragment()){
                    mfragment = new MarketXinSanBanFragment();
                }else{
                    mfragment = new MarketThreeBanFragment();
                }
                break;
        }
        return mfragment;
    }

    /**
     * For example, tab 1 gives "dzh:Tab:1".
     */
    private String getTabTag(int tabIndex) {
        return "dzh:Tab:" + tabIndex;
    }

    @Override
    public void onTabChecked(CompoundButton group, int checkedId, boolean isChecked) {
        Fragment fragment = fragmentManager.findFragmentByTag(getTabTag(checkedId));
        if (fragment != null) {// fragment已创建过
            if (isChecked) {
                fragmentManager.beginTransaction().show(fragment).commit();
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.show();
                    // The pending sub-index is delivered only to the tab that
                    // setSubFragmentIndex(int, int) targeted, then cleared so it is applied once.
                    if (currentTab == checkedId && subIndex != -1) {
                        baseFragment.setSubFragmentIndex(subIndex, 0);
                        subIndex = -1;
                    }
                }
                currentTab = checkedId;
            } else {
                // Unchecking hides the tab and tells it before it leaves the screen.
                fragmentManager.beginTransaction().hide(fragment).commit();
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.beforeHidden();
                }
            }
        } else {
            if (isChecked) {// 未创建过，则直接创建
                fragment = createFragment(checkedId);
                fragmentManager.beginTransaction().add(R.id.fragmentContent, fragment,
                        getTabTag(checkedId)).commit();
                // commit is asynchronous, so a new fragment receives the sub-index before it is
                // attached.
                if (currentTab == checkedId && subIndex != -1) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.setSubFragmentIndex(subIndex, 0);
                    subIndex = -1;
                }
                currentTab = checkedId;
            }
        }
    }

    @Override
    public void setSubFragmentIndex(int position) {
    	// When called before onActivityCreated, four positions map to plate types: 2455 gives 1,
    	// 2456 gives 0, 2454 gives 2 and 2453 gives 3 (as MarketStockFragment maps them). The type is parked until the stock fragment
    	// is created.
    	if( (position == 2455 || position == 2456 || position == 2454 || position == 2453) && fragmentManager == null ){
    		if(position == 2455){
	           plateType = 1;
	        }else if(position == 2456){
	           plateType = 0;
	        }else if(position == 2454){
	           plateType = 2;
	        }else if(position == 2453){
	           plateType = 3;
	        }
    		pendingPlate = true;
    	}
        // Once the children exist, every position is forwarded to the tab 0 fragment; before that,
        // only the four plate positions above are kept and others are dropped.
        if(fragmentManager != null){
            Fragment fragment=fragmentManager.findFragmentByTag(getTabTag(0));
            if(fragment!=null)
            {
                ((BaseFragment)fragment).setSubFragmentIndex(position);
            }
        }
    }

    @Override
    public void setSubFragmentIndex(int mainPositon, int position) {// mainPostion一级标题下标选项，
                                                                    // position二级标题下标选项
        if(mainPositon == -1 || position == -1){
            return;
        }
        currentTab = mainPositon;
        subIndex = position;
        if (header != null) {
            // The stored tab and sub-index are later used by onTabChecked when that tab is
            // checked.
            header.setSelection(mainPositon, position);
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 8228;
        // The search icon's clicks arrive in OnChildClick as id 3.
        titleConfig.rightImage = context.getResources().getDrawable(R.drawable.icon_search);
        titleConfig.title = getResources().getString(R.string.hangqing_page);
        // Receives tab switches in onTabChecked.
        titleConfig.checkedChangeListener = this;
	}
	
	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
    @Override
    public boolean OnChildClick(View v) {
        // Id 3 opens stock search and id 0 asks the MainScreen activity to switch to its first
        // tab; every id reports the click as handled.
        int id = (Integer) v.getTag();
        switch (id) {
        // 搜索
            case 3:
                Intent intent = new Intent(getActivity(), SearchStockScreen.class);
                startActivity(intent);
                return true;
            case 0:
                ((MainScreen) getActivity()).switchTab(0);
                return true;
        }
        return true;
    }
}

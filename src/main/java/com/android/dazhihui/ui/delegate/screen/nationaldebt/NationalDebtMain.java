/*
 * Hosts the national-debt reverse repurchase pages in one activity and swaps them with fragment
 * transactions: page 0 is NationalDebt, page 1 a TradeQueryFragment for cancelling, page 2 a
 * TradeQueryMenu. currentPage drives the header title and right image through refreshTitle. The
 * back key and the header back button return to page 0 before they close the activity.
 * NationalDebt calls back through OnActionListener to switch pages, and its amount query is resent
 * each time it is switched to and on resume. On page 1 the header's right image toggles the chart
 * style and stores it in AppConfig.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryMenu;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 国债逆回购主页面
 *
 */
public class NationalDebtMain extends DelegateBaseActivity implements
        NationalDebt.OnActionListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	/**
	 * Amount from the launching intent's "money" extra, handed to NationalDebt as its argument.
	 */
	private String money;
	private Bundle intentExtras;
	private FragmentManager fragmentManager;
	/**
	 * Page shown: 0 home, 1 cancel list, 2 query menu; read by refreshTitle, onKeyUp and
	 * OnChildClick.
	 */
	private int currentPage=0;
    public DzhHeader header;
	/**
	 * Index of the page last switched to, used to choose the slide direction.
	 */
	private int currentIndex;
	/**
	 * Chart style that picks the card or list header image; read from AppConfig and updated when
	 * toggled.
	 */
	private ChartStyle viewStyle;
    private BaseFragment currentFragment;

    @Override
    protected void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.trade_nationaldebt_main);
        // Extras are read before initData, which takes money from them.
        intentExtras = getIntent().getExtras();

        // 初始化UI
        initViews();

        // 请求数据
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The amount is re-queried on resume only when the home page is the current one.
        if (currentFragment instanceof NationalDebt) {
            ((NationalDebt) currentFragment).requestQuery();
        }
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.trade_header);
    }

    public void refreshTitle(){
    	// Indexes outside 0 to 2 leave the header untouched.
    	switch(currentPage){
    	case 0:
    		header.setTitle(getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase));
            header.setRightImage(null);
    		break;
    	case 1:
    		header.setTitle("撤单");
            viewStyle = AppConfig.getInstance().getChartStyle();
            // Only page 1 shows a right image: ORIGINAL gives card, NEW gives list, and any other
            // style keeps the previous image.
            if(viewStyle==ChartStyle.ORIGINAL){
                header.setRightImage(getResources().getDrawable(R.drawable.card));
            }else if(viewStyle==ChartStyle.NEW){
                header.setRightImage(getResources().getDrawable(R.drawable.list));
            }
    		break;
    	case 2:
    		header.setTitle("查询");
            header.setRightImage(null);
    		break;
    	}
    }

    private void initData() {
        // createTitleObj picks the right image from viewStyle, and sets none while it is null.
        viewStyle = AppConfig.getInstance().getChartStyle();
        if(intentExtras!=null) {
            money = intentExtras.getString("money");
        }
        header.setup(this, this);
        // The manager must be set before switchPage, which stops early without it.
        fragmentManager = getSupportFragmentManager();
        switchPage(currentPage,false);
    }

    @Override
    public void onActionSelected(int actionId) {
    		switchPage(actionId,false);
    }

    /**
     * Builds a new page by index; types other than 0 to 2 give null.
     */
    private BaseFragment createFragment(int type){
        BaseFragment fragment = null;
        switch (type) {
            case 0:
                fragment = new NationalDebt();
                Bundle b = new Bundle();
                // Carries the amount into NationalDebt, which reads it in readArguments.
                b.putString("money", money);
                fragment.setArguments(b);
                break;
            case 1:
                fragment = new TradeQueryFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("category", 11132);
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new TradeQueryMenu();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 1);
                fragment.setArguments(bundle2);
                break;
        }
        return fragment;
    }

    private void switchPage(int index,boolean isAnimation){
        // The title is updated before the fragment-manager check, so it changes even when no
        // fragment switch happens.
        currentPage=index;
        refreshTitle();
        BaseFragment lastFragment=currentFragment;
        if (fragmentManager==null) {
            return;
        }
        // Fragments are tagged with their index, so a page added once is found again and shown
        // instead of being recreated.
        currentFragment = findOrCreateFragment(fragmentManager, index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isAnimation) {
            // Moving to a lower index slides right, otherwise left; e.g. from page 2 to 0 slides
            // right.
            if (currentIndex > index) {
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit);
            } else {
                transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
        if (lastFragment != null) {
            // The old page is notified before it is hidden.
            lastFragment.beforeHidden();
            transaction.hide(lastFragment);
        }
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.trade_content, currentFragment,""+index);
        } else {
            transaction.show(currentFragment);
        }
        currentIndex = index;
        if (currentFragment != null) {
            currentFragment.show();
        }
        // Every switch to the home page sends a fresh amount query.
        if (currentFragment instanceof NationalDebt) {
            ((NationalDebt) currentFragment).requestQuery();
        }
        // The hide, add and show steps take effect only when this transaction is committed.
        transaction.commit();
    }

    private BaseFragment findOrCreateFragment(FragmentManager fragmentManager,int index){
        // 寻找fragment,如果已经存在,返回已有的fragment
        BaseFragment fragmentToShow=(BaseFragment)fragmentManager.findFragmentByTag(""+index);
        if (fragmentToShow == null) {
            // fragment不存在则创建fragment
            fragmentToShow=createFragment(index);
        }
        return fragmentToShow;
    }

    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Back on the home page closes the activity; on any other page it returns home. The result
	    // is always false.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(currentPage==0){
                finish();
            }else {
                switchPage(0,false);
            }
	    }
		return false;
	}
    
	@Override
    public boolean OnChildClick(View v) {
		// Each header child carries an Integer tag: 0 acts like back, and 3 is the right image.
		int index = (Integer) v.getTag();
		switch (index) {
		case 0:
            if(currentPage==0){
                finish();
            }else {
                switchPage(0,false);
            }
            break;
		case 3:
			if(currentPage==1){
				// Flips the stored style value: e.g. value 1 gives showStyle 0, so ORIGINAL with
				// the card image; value 0 gives 1, so NEW with the list image.
				int showStyle=1-AppConfig.getInstance().getChartStyle().getValue();
	            if(showStyle==0){
	                viewStyle = ChartStyle.ORIGINAL;
	            }else if(showStyle==1){
	                viewStyle = ChartStyle.NEW;
	            }
	            // The new style is saved before the header and the shown fragment are updated. The
	            // cast holds because page 1 is always created as a TradeQueryFragment.
	            AppConfig.getInstance().setChartStyle(viewStyle.getValue());
	            if(viewStyle==ChartStyle.ORIGINAL){
	                header.setRightImage(getResources().getDrawable(R.drawable.card));
	            }else if(viewStyle==ChartStyle.NEW){
	                header.setRightImage(getResources().getDrawable(R.drawable.list));
	            }
	            ((TradeQueryFragment)currentFragment).setViewStyle(viewStyle);
			}
			break;
		}
		return true;
	}

    @Override
    public void createTitleObj(Context context,DzhHeader.TitleConfig title){
        // The header style constant depends on whether the extended header is used.
        if(AppConfig.useExtendedHeader()){
            title.style=8232;
        }else{
            title.style=40;
        }
        title.listener = this;
    	title.title=getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
        if(viewStyle==ChartStyle.ORIGINAL) {
            title.rightImage = getResources().getDrawable(R.drawable.card);
        }else if(viewStyle==ChartStyle.NEW) {
        	title.rightImage = getResources().getDrawable(R.drawable.list);
        }

    }

    @Override
    public void getTitle(DzhHeader header) {
        // Replaces the header found in initViews with the one passed back here.
        this.header=header;
    }
    
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		// The header is re-themed after the base class applies the new mode.
		header.changeLookFace();
	}
}

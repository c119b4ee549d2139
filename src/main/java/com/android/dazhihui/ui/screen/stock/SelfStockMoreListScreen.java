/*
 * Switches one content frame between pages keyed by mode numbers from a tab indicator, holding one
 * fragment per mode in the activity's manager under the tag from tagForMode. init takes the start
 * mode from the intent's mode extra (default 1004), or from saved state, then shows it through
 * onTabChecked. switchToMode hides the previous mode's fragment, shows or creates the new one, and
 * records it in currentMode. Modes 1002, 1003, 1004 and 1006 get a SelfStockMoneyParentFragment
 * configured with that mode, and 1005 gets a news list.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.TabIndicatorLayout;

public class SelfStockMoreListScreen extends BaseActivity implements TabIndicatorLayout.TabIndicatorListener{

	private TabIndicatorLayout tabIndicator;
	private View rootView;
	/**
	 * Mode whose fragment is shown; saved in onSaveInstanceState and restored in init.
	 */
	private int currentMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    	setContentView(R.layout.self_stock_money_activity);		
    	tabIndicator = (TabIndicatorLayout) findViewById(R.id.tab_indicator);
    	rootView = findViewById(R.id.root);
    	tabIndicator.setOnCheckedChangeListener(SelfStockMoreListScreen.this);

    	Intent intent = getIntent();
    	currentMode = 1004;
    	if (intent != null) {
    		currentMode = intent.getIntExtra("mode", 1004);
    	}
    	if (savedInstanceState != null) {
    		currentMode = savedInstanceState.getInt("currentMode", currentMode);
    	}

    	// currentMode already equals the starting or restored mode, so switchToMode
    	// hides no other page and shows or creates this one.
    	onTabChecked(currentMode);
    	tabIndicator.setCurrentTab(currentMode);
    	changeLookFace(mLookFace);
    }

    @Override
    protected void changeLookFace(ThemeMode mLookFace) {
    	super.changeLookFace(mLookFace);
    	if (mLookFace != null) {
    		switch (mLookFace) {
    		case BLACK:
    			if (tabIndicator != null) {
    				tabIndicator.changeLookFace(mLookFace);
    			}
    			break;

    		case WHITE:
    			if (tabIndicator != null) {
    				tabIndicator.changeLookFace(mLookFace);
    			}
    			break;
    		}
    	}
    }

    @Override
    public void onTabChecked(int functionId) {
    	switch (functionId) {
    	// 1001 refreshes the page already shown instead of switching, and leaves currentMode
    	// unchanged.
    	case 1001: {
    		FragmentManager fm = getSupportFragmentManager();
			Fragment f = fm.findFragmentByTag(tagForMode(currentMode));

			boolean isVisible = (f!=null && f.isVisible());
			if (isVisible) {
				((BaseFragment)f).refresh();
			}
    	}
    	break;
    	case 1002: {

    		// Modes 1002 to 1006 each switch to their own page; unknown ids do nothing.
    		switchToMode(functionId, true);

    	}
    	break;
    	case 1003: {

    		switchToMode(functionId, true);

    	}
    	break;
    	case 1004: {  //资金

    		switchToMode(functionId, true);

    	}
    	break;
    	case 1005: { 

    		switchToMode(functionId, true);

    	}
    	break;
    	case 1006: {

    		switchToMode(functionId, true);

    	}
    	break;
    	default: {
    	}
    	break;
    	}
    }



    /**
     * With currentMode 1004 and mode 1002 chosen for the first time, the 1004 page is hidden and
     * told beforeHidden, a new page tagged dzh:ZiJinTab2:1002 is added, and currentMode becomes
     * 1002.
     */
    private void switchToMode(int mode, boolean visible) {
		final FragmentManager fm = getSupportFragmentManager();
		Fragment fromFragment = fm.findFragmentByTag(tagForMode(currentMode));
		Fragment toFragment = fm.findFragmentByTag(tagForMode(mode));
		
		if (fromFragment != null && fromFragment.isVisible()) {
			fm.beginTransaction().hide(fromFragment).commit();
			if (fromFragment instanceof BaseFragment) {
				((BaseFragment)fromFragment)
						.beforeHidden();
			}
		}

		if (toFragment != null) {
			if (visible) {
				fm.beginTransaction().show(toFragment).commit();
				if (toFragment instanceof BaseFragment) {
					((BaseFragment)toFragment)
							.show();
				}
			} else {
				fm.beginTransaction().hide(toFragment).commit();
				if (toFragment instanceof BaseFragment) {
					((BaseFragment)toFragment)
							.beforeHidden();
				}
			}
		} else {
			if (visible) {
				// Reached only for modes 1002 to 1006 from onTabChecked, each of which
				// createFragmentForMode maps to a fragment.
				Fragment mFragment = createFragmentForMode(mode);
				fm.beginTransaction()
						.add(R.id.frame, mFragment, tagForMode(mode))
						.commit();
			}
		}

		// Updated even when no fragment was shown or created, so the next switch hides from this
		// mode.
		currentMode = mode;
	}

	private String tagForMode(int mode) {
		return "dzh:ZiJinTab2:" + mode;
	}

	private Fragment createFragmentForMode(int mode) {
		// Mode 1005 returns its news list directly; the other handled modes share this variable.
		SelfStockMoneyParentFragment fragment = null;
		switch (mode) {
		case 1002: {
			fragment = new SelfStockMoneyParentFragment();
			fragment.setFirstMenuType(mode);
		} 
		break;
		case 1003: {
			fragment = new SelfStockMoneyParentFragment();
			fragment.setFirstMenuType(mode);
		} 
		break;
		case 1004: { //资金
			fragment = new SelfStockMoneyParentFragment();
			fragment.setFirstMenuType(mode);
		} 
		break;
		case 1005: { //自选快讯
			return NewsListFragment.newInstance(2, String.valueOf(1),getResources().getString(R.string.stock_self_news), false, true);
		}
		case 1006: {
			fragment = new SelfStockMoneyParentFragment();
			fragment.setFirstMenuType(mode);
		} 
		break;
		default: {
		}
		break;
		}

		return fragment;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets init reopen the same mode after the activity is recreated.
		outState.putInt("currentMode", currentMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page id 2002 with state 1 here and state 2 in onPause.
		DzhApplication.getInstance().trackPageState(
				2002,
				1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DzhApplication.getInstance().trackPageState(
				2002,
				2);
	}
}

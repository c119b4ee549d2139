/*
 * Builds a tabbed margin-trading screen with an extension entrust tab and a query tab, creating
 * each tab's fragment by matching its name in the menu array. On first entry it shows a
 * deduction-rule dialog once, remembered through a preference flag. On tab 0 the title's right
 * text reopens that dialog. On other tabs on a pad, a right image flips the global chart style and
 * passes it to the visible query fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;

public class MarginContractExtensionMain extends TradeTabBaseActivity{
	/**
	 * 分割线
	 */
	public View divideLine;
	
	/**
	 * 列表样式
	 */
	private ChartStyle listStyle;

	@Override
	protected void init(Bundle savedInstanceState) {
		// Channel 8627 uses indicator mode 0 and every other channel uses mode 1; the mode is set
		// before super.init runs.
		if(AppConfig.getChannelId() == 8627){
			setIndicatorMode(0);
		}
		else{
			setIndicatorMode(1);
		}
		super.init(savedInstanceState);
		// 首次进入时弹出扣款规则
		if(PreferenceStore.getInstance(this).getBoolean("ContractExtensionMain", true)){
			setupTabs();
			// Clearing the flag right after showing the dialog makes it appear automatically only
			// once; after that it opens only from the title's rule text.
			PreferenceStore.getInstance(this).setBoolean("ContractExtensionMain", false);
		}
		divideLine = findViewById(R.id.divide_line1);
	}

	/**
	 * 扣款规则提示框
	 */
	private void setupTabs(){
		BaseDialog mTipsDialog = new BaseDialog();
		mTipsDialog.setTitle("合约展期结息扣款规则");
		// Channels 8628, 8624 and 8627 each get their own rule text, and any other channel gets
		// the default margin_contract_tip string.
		if(AppConfig.getChannelId() == 8628){
			mTipsDialog.setContentText(getString(R.string.margin_contract_tip1));
		}else if(AppConfig.getChannelId() == 8624){
			mTipsDialog.setContentText(getString(R.string.nanjing_margin_contract_tip1));
		}else if(AppConfig.getChannelId() == 8627){
			mTipsDialog.setContentText(getResources().getString(R.string.extension_tips_xiangcai));
		}else {
			mTipsDialog.setContentText(getResources().getString(R.string.margin_contract_tip));
		}

		mTipsDialog.setRightButton("知道了", null);
		// The dialog cannot be cancelled, so it closes only through its right button.
		mTipsDialog.setCancelable(false);
		mTipsDialog.showInActivity(this);
	}

	@Override
	public String getTitleText(){
		return getResources().getString(R.string.MarginMenuMain_HYZQ);
	}
	
	@Override
	public int getMenuArrayResId(){
		return R.array.MarginContractExtensionMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments){
		Resources resources = getResources();
		// Tabs are matched by display name, so a menu name that matches neither string gets no
		// fragment. The query tab passes category 12958 to MarginQueryFragment.
		for (String item : getTabNames()) {
			if(item.equals(resources.getString(R.string.MarginContractExtensionMenu_Extension))){
				fragments.add(new MarginContractExtensionEntrustXC());
			}else if(item.equals(resources.getString(R.string.MarginContractExtensionMenu_Query))){
				Fragment mContractExtensionQueryFragment = new MarginQueryFragment();
				Bundle mBundle = new Bundle();
				mBundle.putInt("category", 12958);
				mContractExtensionQueryFragment.setArguments(mBundle);
				fragments.add(mContractExtensionQueryFragment);
			}
		}
	}
	
	@Override
	public void onTabChanged(){
		super.onTabChanged();
	}
		
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		super.createTitleObj(context, titleConfig);
		// 第一个标签 标题右侧显示扣款规则
		if(getCurrentIndex() == 0){
			titleConfig.style = 16424;
			titleConfig.rightText = "扣款规则";
		}
		else{
			// On a pad the right image matches the current style: card for ORIGINAL and list for
			// NEW.
			if (com.android.dazhihui.util.ConfigUtil.isPad()) {
				titleConfig.style = 2088;
				listStyle = AppConfig.getInstance().getChartStyle();
				if (listStyle == ChartStyle.ORIGINAL)
					titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
				else if (listStyle == ChartStyle.NEW) 
					titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
			}
			else {
				titleConfig.style = 40;
			}
		}
	}
	
	@Override
	public boolean OnChildClick(View view) {
		super.OnChildClick(view);
		int i = ((Integer) view.getTag()).intValue();
		// 扣款规则
		if(i==3){
			setupTabs();
		} else if (i == 2) {
			// 切换列表样式
			AppConfig.getInstance().setChartStyle(1 - listStyle.getValue());
			listStyle = AppConfig.getInstance().getChartStyle();
			if (listStyle == ChartStyle.ORIGINAL)
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			else if (listStyle == ChartStyle.NEW) 
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			// Only a visible MarginQueryFragment is restyled.
			if (getCurrentFragment() instanceof MarginQueryFragment) {
				MarginQueryFragment fragment = (MarginQueryFragment)getCurrentFragment();
				fragment.setViewStyle(listStyle);
			}
		}
		return false;
	}
}

/*
 * Hosts the LOF fund screen as tabs built from the LOFFundMenu string array. Each label is matched
 * against resource strings: the three single-market labels each open a LOFFundEntrust with its own
 * mode and its label as the dialog title, two label pairs open FundMS with marks 70 and 71, and
 * the more title opens FundMoreFragment. Labels that match none of these add no fragment.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * LOF基金菜单
 */
public class LOFFundMenu extends TradeTabBaseActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		setIndicatorMode(1);
		super.init(savedInstanceState);
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.TradeMenu_LOFFund);
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.LOFFundMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		String[] temp=getTabNames();
		for(String s:temp){
			Bundle arg= new Bundle();
			if( s.equals(res.getString(R.string.LOFFundMenu_SingleMarketBuy)) ){
				LOFFundEntrust entrust=new LOFFundEntrust();
				// The mode numbers do not follow the branch order: the Buy label gets 0, the Call
				// label gets 2 and the Sell label gets 1. The name_Mark label becomes the confirm
				// dialog title.
				arg.putInt("id_Mark",0);
				arg.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketBuy));
				entrust.setArguments(arg);
				fragments.add(entrust);
				
			}else if( s.equals(res.getString(R.string.LOFFundMenu_SingleMarketCall)) ){
				LOFFundEntrust entrust=new LOFFundEntrust();
				arg.putInt("id_Mark",2);
				arg.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketCall));
				entrust.setArguments(arg);
				fragments.add(entrust);
				
			}else if( s.equals(res.getString(R.string.LOFFundMenu_SingleMarketSell)) ){
				LOFFundEntrust entrust=new LOFFundEntrust();
				arg.putInt("id_Mark",1);
				arg.putString("name_Mark", res.getString(R.string.LOFFundMenu_SingleMarketSell));
				entrust.setArguments(arg);
				fragments.add(entrust);
			}else if(s.equals(res.getString(R.string.HZ_JJFC)) || s.equals(res.getString(R.string.LOFFundMenu_JJFC))){
				FundMS fundMS=new FundMS();
				arg.putInt("mark", 70);
				fundMS.setArguments(arg);
				fragments.add(fundMS);
			}else if(s.equals(res.getString(R.string.HZ_JJHB)) || s.equals(res.getString(R.string.LOFFundMenu_JJHB))){
				FundMS fundMS=new FundMS();
				arg.putInt("mark", 71);
				fundMS.setArguments(arg);
				fragments.add(fundMS);
			}else if(s.equals(getMoreTitle())){
				FundMoreFragment moreFragment=new FundMoreFragment();
				arg.putStringArrayList("moremenu", extraTabNames);
				// Only channel 8657 adds type 2 for the more fragment. All other channels send
				// just the extra tab names.
				if (AppConfig.getChannelId() == 8657) {
					arg.putInt("type", 2);
				}
				moreFragment.setArguments(arg);
				fragments.add(moreFragment);
			}
		}

	}

}

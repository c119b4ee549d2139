/*
 * Builds the tabbed new-stock subscription screen. The menu array depends on the account type, and
 * one fragment is made per tab name by matching it against string resources. The screen opens on
 * the tab named by the intent's "type" extra. That value is stored by loadFragments, so
 * getInitialTabIndex returns 0 until loadFragments has run.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.ConvertibleBondFragmentFactory;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockOtherMenu;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;

import java.util.ArrayList;

public class NewStockTwoMainActivity extends TradeTabBaseActivity {
	/**新股申购的类型标识*/
	private int type = 0;
	@Override
	public String getTitleText() {
		return this.getResources().getString(R.string.NewStockMenu_XGSG);
	}

	@Override
	public int getMenuArrayResId() {
		if(TradeManager.accountType == 0){
			return R.array.newstock_two;
		}else if(TradeManager.accountType == 1){
			String[] aggreMenuNames = getResources().getStringArray(R.array.newstock_two_margin);
			// A margin account gets the margin menu only when that array is non-empty; otherwise
			// it gets the standard menu, as any other account type does.
			if(aggreMenuNames != null && aggreMenuNames.length != 0){
				return R.array.newstock_two_margin;
			}else {
				return R.array.newstock_two;
			}
		}
		return R.array.newstock_two;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {
		Resources r = getResources();
		NewStockQueryFragment nsqf = null;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			type = b.getInt("type");
		}
		for (String item : getTabNames()) {
			if (item.equals(r.getString(R.string.one_key_stock))) {
				fragments.add(new OneKeyStock());
			} else if (item.equals(r.getString(R.string.shot_search))) {
				Fragment fragment = new ZqQueryFragment();
				// 菜单中含转债申购时, 查询页需要过滤
				for (String name : getTabNames()) {
					if (name.equals(r.getString(R.string.ConvertibleBondMenu_KZZSG))) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("filter", true);
						fragment.setArguments(bundle);
					}
				}
				fragments.add(fragment);
			} else if (item.equals(r.getString(R.string.NewStockMenu_RGXX))) {
				nsqf = new NewStockQueryFragment();
				// Reuses the intent's extras, so this fragment gets those extras plus a category
				// that differs by account type.
				if (b == null) {
					b = new Bundle();
				}
				if(TradeManager.accountType == 0){
					b.putInt("category", 12926);
				}else {
					b.putInt("category", 12940);
				}
				nsqf.setArguments(b);
				fragments.add(nsqf);
			} else if (item.equals(r.getString(R.string.ConvertibleBondMenu_KZZSG))) {
				fragments.add(ConvertibleBondFragmentFactory.newInstance());//转债申购选项
			} else if (item.equals(r.getString(R.string.NewStockMenu_Other))) {
				fragments.add(new NewStockOtherMenu());
			}
		}
	}
	
	@Override
	public int getInitialTabIndex() {
		return type;
	}

}

/*
 * Hosts the margin credit-change screens as tabs, building one fragment for each menu tab name. It
 * keeps the header's right-hand style icon in step with the chosen tab. The icon appears only on
 * the query tab, where a header click flips the stored chart style and passes it on to the query
 * fragment. Two entry tabs share one fragment class, told apart by a type argument. The
 * combined-change tab uses a separate fragment for one channel id.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ChartStyle;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.ConfigUtil;

import java.util.ArrayList;

public class MarginCreditChangeMain extends TradeTabBaseActivity {

	private ChartStyle chartStyle;

	@Override
	protected void init(Bundle savedInstanceState) {
		// The indicator mode is set before the base init runs.
		setIndicatorMode(0);
		super.init(savedInstanceState);
		// Only the query tab shows the icon: ORIGINAL maps to the card icon and NEW to the list
		// icon, and any other style leaves the header as it is.
		if (getTabNames()[getCurrentIndex()].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			chartStyle = AppConfig.getInstance().getChartStyle();
			if (chartStyle == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (chartStyle == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			getHeader().setRightImage(null);
		}
	}

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.MarginMenuMain_SXBG);
	}

	@Override
	public int getMenuArrayResId() {
		return R.array.MarginCreditChangeMenu;
	}

	@Override
	public void loadFragments(ArrayList<Fragment> fragments) {
		Resources resources = getResources();
		String[] tabNames = getTabNames();
		// Tabs are matched by their resource names; a name that matches none of the four branches
		// adds no fragment.
		for (String string : tabNames) {
			if (string.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				Fragment jmfy = new MarginCreditChangeEntrust();
				jmfy.setArguments(bundle);
				fragments.add(jmfy);
			} else if (string.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeStock))) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Fragment gyql = new MarginCreditChangeEntrust();
				gyql.setArguments(bundle);
				fragments.add(gyql);
			}else if (string.equals(resources.getString(R.string.MarginCreditChangeMenu_ChangeAll))) {
				Fragment qbgy = null;
				// For channel id 8661 the combined-change tab uses MarginCreditChangeEntrustAll_GY
				// with no arguments; otherwise it uses the shared entrust fragment with type 3.
				if(AppConfig.getChannelId()==8661){
					qbgy = new MarginCreditChangeEntrustAll_GY();
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					qbgy = new MarginCreditChangeEntrust();
					qbgy.setArguments(bundle);
				}
				fragments.add(qbgy);
			} else if (string.equals(resources.getString(R.string.MarginCreditChangeMenu_Query))) {
				Fragment gyqy = new MarginQueryFragment();// 改需查询
				Bundle bundle = new Bundle();
				// The query fragment learns which query category to run from its arguments.
				bundle.putInt("category", 12422);
				gyqy.setArguments(bundle);
				fragments.add(gyqy);
			}
		}
	}


	@Override
	public void onTabChanged() {
		super.onTabChanged();
		if (getTabNames()[getCurrentIndex()].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			chartStyle = AppConfig.getInstance().getChartStyle();
			if (chartStyle == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (chartStyle == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			getHeader().setRightImage(null);
		}
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		super.createTitleObj(context, config);
		if (ConfigUtil.isPad()) {
			config.style = 8232;
		} else {
			config.style = 40;
		}
		// The title config carries the icon for the current style; init and onTabChanged clear it
		// whenever a non-query tab is current.
		chartStyle = AppConfig.getInstance().getChartStyle();
		if (chartStyle == ChartStyle.ORIGINAL) {
			config.rightImage = getResources().getDrawable(R.drawable.card);
		} else if (chartStyle == ChartStyle.NEW) {
			config.rightImage = getResources().getDrawable(R.drawable.list);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		super.OnChildClick(v);
		int cmd = (Integer) v.getTag();
		// 1 - value turns a stored 0 into 1 and a 1 into 0. The new style is read back rather than
		// computed, then passed to the fragment only if the current one is the query fragment.
		if (cmd == 3) {
			// 切换查询列表的显示风格
			AppConfig.getInstance().setChartStyle(1 - chartStyle.getValue());
			chartStyle = AppConfig.getInstance().getChartStyle();
			if (chartStyle == ChartStyle.ORIGINAL) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (chartStyle == ChartStyle.NEW) {
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
			if (getCurrentFragment() instanceof MarginQueryFragment) {
				((MarginQueryFragment) getCurrentFragment()).setViewStyle(chartStyle);
			}
		}
		return false;
	}
}

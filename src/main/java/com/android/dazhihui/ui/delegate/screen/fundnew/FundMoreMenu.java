/*
 * Lists the FundNewMoreMenu string array and opens a screen for the tapped item. The click handler
 * reads the row's shown text and compares it with string resources. Dispatch therefore depends on
 * the array entries matching those strings exactly, and an entry that matches none of them does
 * nothing. The header's back tag closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

public class FundMoreMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private String[] menuItems;
	private DzhHeader header;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initViews();
	}

	/**
	 * Loads the array on first use and reuses it afterwards.
	 */
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.FundNewMoreMenu);
		}
		return menuItems;
	}

	public void initViews() {
		setContentView(R.layout.trade_fundmenu);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView mListView = (ListView) findViewById(R.id.FundMenu_ListView);

		menuItems = getMenuItems();
		StringListAdapter mAdapter = new StringListAdapter(this, menuItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MenuItemClickListener());
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatch uses the row text, not the position, so reordering the array does not
			// change which screen an item opens.
			String text = ((TextView) view.findViewById(R.id.child_tv)).getText()
					.toString();
			onMenuItemSelected(text);
		}
	}

	public void onMenuItemSelected(String itemName) {
		Resources res = getResources();
		// The first two choices both open FundFragmentActivity and are told apart by mark_type 32
		// and 33; only the second also passes id_Mark 11906.
		if (itemName.equals(res.getString(R.string.FundNewMoreMenu_JJZH))) {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", "基金转换");
			bundle.putInt("mark_type", 32);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (itemName.equals(res.getString(R.string.FundNewMoreMenu_FHXG))) {
			Bundle bundle = new Bundle();
			bundle.putString("name_Mark", "分红修改");
			bundle.putInt("id_Mark", 11906);
			bundle.putInt("mark_type", 33);
			startActivity(FundFragmentActivity.class, bundle);
		} else if (itemName.equals(res.getString(R.string.FundNewMoreMenu_KH))) {
			Bundle b = new Bundle();
			b.putInt("type", 6);
			startActivity(TipActivity.class, b);
		} else if (itemName.equals(res.getString(R.string.HZ_JJDT))) {
			startActivity(FundAutoInvestmentMain.class);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		default:
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		titleConfig.title = "更多";
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	// 动态换肤
	@Override
	protected void changeLookFace(ThemeMode modle) {
		// Relies on header having been set by initViews or getTitle before a theme change arrives.
		super.changeLookFace(modle);
		header.changeLookFace();
	}
}

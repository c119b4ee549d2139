/*
 * Shows a fixed, numbered menu of electronic-contract functions and opens the matching query
 * screen for the one tapped. Items come from a string-array resource, get a "1.", "2." prefix in
 * init, and the click listener strips that prefix before openMenuItem compares the text with
 * string resources. Each branch passes a mark id and the item name in the bundle; the
 * functional-sign branch chooses its target screen by the app's channel id.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class ElectronContractMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{

	private DzhHeader header;

	private String[] menuItems;
	/**
	 * Loads the array once and caches it. init rewrites the cached entries in place, so later
	 * calls return the prefixed text.
	 */
	private String[] getMenuItems(){
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.ElectronContractMenu);
		}
		return menuItems;
	}
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_fundmenu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
		getMenuItems();
		// Example: an entry "A" at index 0 becomes "1.A".
		for(int i = 0;i<menuItems.length;i++){
			menuItems[i] = (i+1)+"."+menuItems[i];
		}
		listView.setAdapter(new StringListAdapter(this, menuItems));
		listView.setOnItemClickListener(new MenuItemClickListener());

	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cuts everything up to the first "." so "2.X" gives back "X", the original resource
			// text that openMenuItem matches against.
			String textView = ((TextView) view.findViewById(R.id.child_tv)).getText()
					.toString();
			textView = textView.substring(textView.indexOf(".") + 1);
			openMenuItem(textView);
		}

	}

	/**
	 * A name that matches none of the four resources opens nothing. The query branches pass ids
	 * 12436, 12438 and 12440, and only the last also sets cancel_Mark.
	 */
	public void openMenuItem(String itemName) {

		Bundle bundle = new Bundle();

		if (itemName.equals(getString(R.string.ElectronContractMenu_GNDZQYCX))) {// 功能电子签约
			// Channel 8646 opens FundsCommitment with the item title; other channels open
			// CashBaoQuirys with id 12382.
			if (AppConfig.getChannelId() == 8646) {//该版本的功能电子签约是单独的页面
				bundle.putString("title", getString(R.string.ElectronContractMenu_GNDZQYCX));
				startActivity(FundsCommitment.class, bundle);
			} else {
				bundle.putInt("id_Mark", 12382);
				bundle.putString("name_Mark", itemName);
				if(AppConfig.getChannelId() == 8646){
					bundle.putBoolean("Code_query_Mark", true);
				}
				startActivity(CashBaoQuirys.class, bundle);
			}
		} else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTZTCX))) {// 电子合同状态查询
			bundle.putInt("id_Mark", 12436);
			bundle.putString("name_Mark", itemName);

			startActivity(ElectronContractQuiry.class, bundle);
		} else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTLSCX))) {// 电子合同历史查询
			bundle.putInt("id_Mark", 12438);
			bundle.putString("name_Mark", itemName);

			startActivity(ElectronContractQuiry.class, bundle);
		} else if (itemName.equals(getString(R.string.ElectronContractMenu_DZHTKCDCX))) {
			bundle.putInt("id_Mark", 12440);
			bundle.putString("name_Mark", itemName);
			bundle.putBoolean("cancel_Mark", true);
			startActivity(ElectronContractQuiry.class, bundle);
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// The title comes from a fixed resource, not from the intent.
		String titleName = getString(R.string.TradeMenu_ElectronContract);
		config.style = 40;
		config.title = titleName;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}

}

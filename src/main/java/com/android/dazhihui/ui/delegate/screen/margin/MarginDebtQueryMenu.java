/*
 * Shows a list of margin debt queries and opens the matching query screen when one is tapped. The
 * tapped row's text, with everything up to its first dot removed, is compared with string
 * resources. Each match starts MarginQueryActivity with its own query id, mark type 1 and the
 * entry name as title. The header's back command closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MarginDebtQueryMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private DzhHeader header;

	public String[] menuItems;

	/**
	 * Loads the menu strings once and reuses the array on later calls.
	 */
	private String[] getMenuItems() {
		if (menuItems == null)
			menuItems = getResources().getStringArray(R.array.MarginDebtQueryMenu);
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initViews();
	}

	public void initViews() {
		// The layout must be set before the header and the list are looked up.
		setContentView(R.layout.trade_margin_debt_menu);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
		ListView debtMenuListView = (ListView) findViewById(R.id.lv);
		debtMenuListView.setAdapter(new StringListAdapter(this, getMenuItems()));
		debtMenuListView.setOnItemClickListener(new DebtMenuItemClickListener());
	}

	class DebtMenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TextView tv = (TextView) v.findViewById(R.id.child_tv);
			String text = tv.getText().toString();
			// 去掉菜单项的序号前缀
			String name = text.substring(text.indexOf(".") + 1);
			openQueryPage(name);
		}
	}
	
	public void openQueryPage(String name) {
		Bundle bundle = new Bundle();
		// The branches differ only in the id_Mark value; a name that matches no branch opens
		// nothing.
		if (name.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))) {
			bundle.putInt("id_Mark", 12126);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		} else if (name.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))) {
			bundle.putInt("id_Mark", 12028);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		} else if (name.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))) {
			bundle.putInt("id_Mark", 12322);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		}  else if (name.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))) {
			bundle.putInt("id_Mark", 12324);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		} else if (name.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))) {
			bundle.putInt("id_Mark", 12320);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		} else if (name.equals(getString(R.string.MarginCommonQueryMenu_DRFZCX))) {
			bundle.putInt("id_Mark", 12240);
			bundle.putInt("mark_type", 1);
			bundle.putString("name_Mark", name);
			startActivity(MarginQueryActivity.class, bundle);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		int cmd = (Integer) v.getTag();
		// Command 0 is the header's back action; other commands are ignored.
		if (cmd == 0) {
			finish();
		}
		return false;
	}

	@Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		String pageName = getString(R.string.MarginCommonQueryMenu_HYCX);
		config.style = 40;
		config.title = pageName;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader headText) {
		// The header passes itself in here, replacing the reference found in initViews.
		this.header = headText;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
        // Relies on header having been set by initViews or getTitle.
        header.changeLookFace();
	}
}

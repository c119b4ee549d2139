package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.group.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.GroupSelectDialog;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;
import com.android.dazhihui.util.PreferenceStore;

import java.util.Collections;
import java.util.List;

/**
 * The self-stock page of the market tab (menu tab "自选"): the quotes of the stocks of the chosen
 * self-stock group (2955 with list type 107 and their codes), under the group switch (its name;
 * a tap opens GroupSelectDialog under it) and the column header (SelfStockSortMenuLayout) that
 * sorts them; in the user's order until a column is chosen.
 */
public class OptionalStockHomeFragment extends MarketBaseFragment {
	private HomeViewAdapter.SortMode sortMode = HomeViewAdapter.SortMode.SORT_MODE_NONE;
	private SelfStockSortMenuLayout sortMenu;
	private TextView groupSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout page = (LinearLayout) inflater.inflate(R.layout.self_stock_home, container, false);
		page.addView(super.onCreateView(inflater, page, savedInstanceState),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		sortMenu = (SelfStockSortMenuLayout) page.findViewById(R.id.self_stock_sort_menu);
		sortMenu.setHomeViewFragment(this);
		sortMenu.applyTheme(mLookFace);
		groupSwitch = (TextView) page.findViewById(R.id.self_group_switch);
		groupSwitch.setOnClickListener(v -> chooseGroup());
		return page;
	}

	/** The group list drops down under the switch; a group chosen is shown from then on. */
	private void chooseGroup() {
		GroupSelectDialog dialog = new GroupSelectDialog(getActivity());
		dialog.setAnchorView(groupSwitch);
		dialog.setSelectedGroup(PreferenceStore.getInstance(getActivity()).getString("SELF_GROUP_SELECTED_ID_TAG"));
		dialog.setListener(this::refreshAll);
		dialog.show();
	}

	/** The quotes of the chosen group's stocks; the switch shows the group's name. */
	@Override
	protected RequestPacket createPacket() {
		RequestPacket packet = new RequestPacket(2955);
		packet.writeShort(107);
		packet.writeShort(fieldFlag);
		packet.writeStringVector(SelfSelectedStockManager.codes(SelfGroupManager.getInstance().getCurrentStocks()));
		groupSwitch.setText(SelfGroupManager.getInstance().getCurrentGroupName());
		return packet;
	}

	/** Asks again for every self stock's quote. */
	public void refreshAll() {
		refreshData(false);
	}

	public HomeViewAdapter.SortMode getSortMode() {
		return sortMode;
	}

	/** Orders the list by the mode from the next quotes on (show asks for them). */
	public void setSortMode(HomeViewAdapter.SortMode sortMode) {
		this.sortMode = sortMode;
	}

	@Override
	protected void orderRecords(List<Stock2955Vo> records) {
		if (sortMode != HomeViewAdapter.SortMode.SORT_MODE_NONE) {
			Collections.sort(records, HomeViewAdapter.comparator(sortMode));
		}
	}

	@Override
	public void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		if (sortMenu != null) {
			sortMenu.applyTheme(mode);
		}
	}
}
